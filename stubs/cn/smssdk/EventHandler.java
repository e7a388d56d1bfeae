/*
 * Stand-in for the SMS code service's callback: afterEvent is called with the event, the result and the data
 * (an error's Throwable when the result is RESULT_ERROR).
 */
package cn.smssdk;

public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
