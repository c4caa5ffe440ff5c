package breadcrumbs;

/**
 * Something that produces breadcrumbs and hands them to the receiver it is registered with.
 */
public interface BreadcrumbHandler {
  void register(BreadcrumbReceiver br);
}
