/*
 * Contract for any object that can hand out its BillingManager instance.
 */
package easy.cast.com.billing;

public interface BillingProvider {
    BillingManager getBillingManager();
}
