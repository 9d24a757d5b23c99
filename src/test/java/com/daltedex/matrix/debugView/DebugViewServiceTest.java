/*
 * Tests that DebugViewService, once bound and given a controller, attaches the controller and
 * starts its modules, and that unbinding and destroying it stops the modules and detaches the
 * controller. The module and the controller are anonymous fakes that append to the same events
 * list. The final assertion therefore checks the order of calls across both objects, and that
 * repeated starts add nothing.
 */
package com.daltedex.matrix.debugView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import com.daltedex.matrix.debugView.base.AbstractBaseModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DebugViewServiceTest {
    private final List<String> events = new ArrayList<>();

    /**
     * Only start and stop are overridden, so the test can tell when the service runs the module.
     */
    private final AbstractBaseModule<?> module = new AbstractBaseModule<String>() {
        @Override
        public void start() {
            events.add("start");
        }

        @Override
        public void stop() {
            events.add("stop");
        }
    };

    /**
     * The controller supplies the single module above and logs attach and detach to the shared
     * list.
     */
    private final DebugViewController controller = new DebugViewController() {
        @Override
        public List<AbstractBaseModule<?>> getModules() {
            return Collections.<AbstractBaseModule<?>>singletonList(module);
        }

        @Override
        public void attach() {
            events.add("attach");
        }

        @Override
        public void detach() {
            events.add("detach");
        }
    };

    @Test
    public void boundServiceRunsTheControllersModulesUntilDestroyed() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = DebugViewService.Companion.createIntent(app);
        // Resolving the intent from createIntent shows that the manifest declares the service.
        assertNotNull(app.getPackageManager().resolveService(intent, 0));

        ServiceController<DebugViewService> service =
                Robolectric.buildService(DebugViewService.class, intent).create();
        DebugViewService.LocalBinder binder =
                (DebugViewService.LocalBinder) service.get().onBind(intent);
        // The controller must be set before startModules, which reads the modules from it.
        binder.getService().setDebugViewController(controller);
        binder.getService().startModules();
        // The second call adds no second attach or start to the expected list, so starting again
        // while running does nothing.
        binder.getService().startModules();
        // Unbinding and then destroying produces stop before detach, the reverse of the start
        // order.
        service.unbind().destroy();

        assertEquals(java.util.Arrays.asList("attach", "start", "stop", "detach"), events);
    }
}
