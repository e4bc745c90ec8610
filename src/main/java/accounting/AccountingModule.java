/*
 * Reports whether a module has an accounting report and its label.
 */
package accounting;

public interface AccountingModule
{
	public boolean hasReport();
	public String getAccountingLabel();
}
