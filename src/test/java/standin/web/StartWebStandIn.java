package standin.web;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/** Starts the web stand-in before each test's application (registered in META-INF/services). */
public class StartWebStandIn implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		WebStandIn.start();
	}
}
