/* Stand-in for the host framework's application listener. */
package ilog.views.appframe.event;

public interface ApplicationListener extends java.util.EventListener {
	void applicationEventReceived(ApplicationEvent event);
}
