/*
 * Maps each job constant to a numeric ID and a display name. toString returns the display name, so
 * id(String) matches on that name rather than the constant name, and returns -1 when nothing
 * matches.
 */
package jp.co.solnevan.mtl.osharetenki.enums;

import java.util.ArrayList;
import java.util.List;

public enum JobID {
	
	Repro01(1000,"repro用_1番目"),
	Repro02(2000,"repro用_2番目"),
	Repro03(3000,"repro用_3番目");

	private final int jobId;
	private final String jobName;
	
	private JobID(int jobId,String name){
		this.jobId = jobId;
		this.jobName = name;
	}
	
	/**
	 * ジョブ種別IDを取得します。
	 * @return ジョブ種別ID
	 */
	public int id()	{
		return jobId;
	}
	
	public static int id(String name){
		for(JobID job : JobID.values()){
			if(job.toString().equals(name)){
				return job.id();
			}
		}
		return -1;
	}
	
	/**
	 * Builds a new list on each call, in declaration order: [1000, 2000, 3000].
	 */
	public static List<Integer> getIdsForRepro(){
		List<Integer> list = new ArrayList<Integer>();
		list.add(Repro01.id());
		list.add(Repro02.id());
		list.add(Repro03.id());
		return list;
	}
	
	@Override
	public String toString(){
		return jobName;
	}
}
