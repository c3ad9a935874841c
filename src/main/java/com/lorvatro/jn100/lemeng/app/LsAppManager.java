/*
 * Subclasses the core app manager without adding or overriding anything.
 */
package com.lorvatro.jn100.lemeng.app;

import com.ixrelix.core.app.CoreAppManager;

public class LsAppManager extends CoreAppManager {
}
