package breadcrumbs;

/**
 * Records breadcrumbs, the short log lines sent along with a crash report.
 */
public interface BreadcrumbReceiver {
  void record(String breadcrumb);
}
