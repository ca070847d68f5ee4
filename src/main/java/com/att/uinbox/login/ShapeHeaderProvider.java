/*
 * Supplies the login library's request headers through its ShapeSecurity callback. getHeaders asks
 * the shared APIGuard instance for a fresh header map on each call, adds an app-version header to
 * that map, and returns it.
 */
package com.att.uinbox.login;

import com.apiguard3.APIGuard;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.logger.Logger2;

import java.util.Map;

/*
 * Supplies the Shape security headers for login requests.
 */
public final class ShapeHeaderProvider implements ShapeSecurity {

    public final HalocLoginHandler loginHandler;

    public ShapeHeaderProvider(HalocLoginHandler loginHandler) {
        this.loginHandler = loginHandler;
    }

    @Override
    public final Map<String, String> getHeaders() {

        Logger2.verbose("HalocSdkLoginHandler", " newShapeHeader: ");
        Map<String, String> shapeHeaders = APIGuard.getSharedInstance().getRequestHeaders("https://any.example.com", null);
        shapeHeaders.put("X-DhPEeLG1-app_version", "4.32.0.02766");
        // Only the key set is logged here, so the header values stay out of this log line.
        Logger2.verbose("HalocSdkLoginHandler", " newShapeHeader: shapeHeaders = " + shapeHeaders.keySet());
        return shapeHeaders;
    }
}
