// Stand-in for Mob SMSSDK's event handler: SMSSDK calls afterEvent when a request is done.
package cn.smssdk;

public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
