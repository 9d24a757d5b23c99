package com.cynoza.service.v2;

import android.app.Service;

/**
 * Base of services that are bound with their own binder rather than through CompatServiceManager.
 */
public abstract class CompatServiceV2 extends Service {
}
