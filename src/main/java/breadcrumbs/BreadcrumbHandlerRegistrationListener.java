package breadcrumbs;

import diagnostics.DiagnosticLogger;

/**
 * Implementation of {@link BreadcrumbHandler} that only logs that no handler could be registered.
 */
public class BreadcrumbHandlerRegistrationListener implements BreadcrumbHandler {
  @Override
  public void register(BreadcrumbReceiver br) {
    // The receiver is ignored, so no breadcrumb is ever recorded through this handler.
    DiagnosticLogger.getLogger().debug("Could not register handler for breadcrumbs events.");
  }
}
