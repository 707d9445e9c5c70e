package browserClient;

import java.util.Vector;

public class Transaction implements ConstInterface,PropInterface {

	private boolean opened = false;						// transaction opened or not
	private Task ownerTask;						
	private Vector dataViews;							// dataviews opened in transaction
	private char transBegin = '\0';
	private boolean afterTransRetry = false;			// before/after retry
	
	/**
	 * Adds dataview to vector
	 */
	protected void addDV(DataView dv){
		dataViews.addElement(dv);
	}
	
	/**
	 * Deletes dataview from vector 
	 */
	protected void delDV(DataView dv){
		dataViews.removeElement(dv);
	}
	
	/**
	 * closes transaction
	 *
	 */
	protected void close(){
		opened = false;
	}
		
	protected boolean modificationsExist(){
		for (int i=0; i<dataViews.size(); i++){
			if (((DataView)dataViews.elementAt(i)).modifiedRecordsNumber()>0)
				return true;
		}
		return false;
	}
	
	/**
	 * opens transaction
	 */
	protected void open(){
		opened = true;
	}
	/**
	 * creates new transaction for task
	 * @param task owner task
	 */
	protected Transaction(Task task){
		ownerTask = task;
		// transaction begin level property
		Property prop = ownerTask.getProp(PROP_TYPE_TRASACTION_BEGIN);
		if(prop != null)
			transBegin = prop.getValue().charAt(0);
		dataViews = new Vector();
	}
	
	/**
	 * Checks whether transaction belongs to the task 
	 */
	protected boolean isOwner(Task task){
		if (task != ownerTask)
			return false;
		return true;
	}
	
	protected boolean isOpened() {
		return opened;
	}
	
	protected void setAfterRetry(boolean afterTransRetry){
		this.afterTransRetry = afterTransRetry;
	}
	
	protected boolean getAfterRetry(){
		return afterTransRetry;
	}
	
	protected char getLevel(){
		return transBegin;
	}
}
