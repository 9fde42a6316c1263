/*
 * Deals banner image indexes like a shuffled deck: init fills 0..size-1 in random order,
 * getCurrent reads the index at the cursor, and setNext advances the cursor, reshuffling once
 * every index has been shown. A size of zero or less drops the list, after which getCurrent
 * returns -1 and isValid is false.
 */
package jp.co.solnevan.mtl.osharetenki.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * バナー表示用コントロールデータ
 * ファイルに保存して使われる
 */
public class BannerControlData implements Serializable {
	public static final String TAG = "BannerControlData";
	public static final String FILENAME = "BannerControlData.dat";
	
	private static final long serialVersionUID = -8391416291915521591L;

	
	/** 配列データ */
	private ArrayList<Integer> list;
	
	/** 配列位置 */
	private int current;
	
	public BannerControlData(int size) {
		init(size);
	}

	public void init(int size) {
		if (size > 0) {
			list = new ArrayList<Integer>(size);
			for (int i=0; i<size; i++) {
				Integer num = new Integer(i);
				list.add(num);
			}

			Collections.shuffle(list);
			current = 0;
		}
		else {
			if (list != null) {
				list.clear();
			}
			list = null;
		}
	}
	
	/**
	 * 表示する画像のIndex取得
	 * @return 画像のIndex、未初期化の場合-1
	 */
	public int getCurrent() {
		if (list != null) {
			return list.get(current);
		}
		
		return -1;
	}
	
	/**
	 * 次のIndexに進める
	 */
	public void setNext() {
		if (list != null) {
			current++;
			// With size 3, the third setNext makes current 3, so init(3) builds a new shuffle and
			// resets current to 0.
			if (list.size() <= current) { // リールを使い切ったら
				init(list.size()); // シャッフルする
			}
		}
		return;
	}

	/** クリアする */
	public BannerControlData clear() {
		init(0);

		return this;
	}

	/**
	 * 配列の有効性を返す
	 * @return trueすでに初期化されている false 未初期化
	 */
	public boolean isValid() {
		return list != null;
	}
}
