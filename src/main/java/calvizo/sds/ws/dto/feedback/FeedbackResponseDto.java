/*
 * Plain public fields that hold the results object of a feedback submission's JSON response.
 */
package calvizo.sds.ws.dto.feedback;

/**
 * フィードバック送信時レスポンスDto (応答JSONの results)
 */
public class FeedbackResponseDto {

	public String apiVersion;

	public int resultsAvailable;

	public int resultsReturned;

	public int resultsStart;

	/** 正常時 "OK" */
	public String status;

	public String message;
}
