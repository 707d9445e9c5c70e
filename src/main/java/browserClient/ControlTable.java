package browserClient;

import java.util.StringTokenizer;
import java.util.Vector;

public class ControlTable implements ConstInterface, PropInterface  {

	private Vector         controls              ;
	private Task           task                  ;

	/* clients Refs*/
	private final ClientManager clientManager         ;
	private final GUIManager    guiManager         ;
	private final XMLparser     xmlParser             ;

	/**
	 * get control from ControlTable by index
	 * @param int index of control
	 * @return Control control or null if index is out of range
	 */
	protected Control getCtrl(int index) {
		if (index<getSize())
			return (Control)controls.elementAt(index);
		else
			return null;
	}

	/**
	 * get control from ControlTable by name or control name
	 * STRICT:if empty or null return null
	 * @param String control name
	 * @return Control control or null of not exists or arguments==null
	 */
	protected Control getCtrl(String name) {
		Control control=null;

		if (name!=null && name.length()>0) {
			for (int i=0; i< controls.size(); i++) {
				control= (Control)controls.elementAt(i);
				if (control != null && ((name.equals(control.getName())) || (name.equals(control.getControlName()))))
					return control;
			}
			return null;
		}
		return null;
	}

	protected ControlTable(ClientManager clnt) {
		clientManager=clnt;
		guiManager= clientManager.getGUIManager(); ;
		xmlParser=clientManager.getXMLParser();
		controls = new Vector();
	}

	/**
	 * Check if Control Table contains Control control.
	 * @param Control control.
	 * @return true if Control Table contains Control control
	 */
	protected boolean contains(Control control) {
		boolean found = false;
		if (control!=null) {
			for (int i=0; (!found) && (i<controls.size()); i++) {
				if (control == getCtrl(i))
					found = true;
			}
		}
		return found;
	}

	protected boolean removeControl(Control c) {
		return controls.removeElement(c);
	}

	protected void deleteControlAt(int index) {
		setControlAt(null, index);
	}

	protected void addControl(Control c) {
		controls.addElement(c);
	}


	/**
	 * creates Control and puts it in ControlTable ,then addCtrlToMGdata() .
	 * creates controls till a tag other than control is found
	 */
	protected void fillData(Task t) {
		task=t;
		// get next tag after current point
		String tag=xmlParser.getNextTag();
		boolean continueLoop= true;
		while (continueLoop) {
			continueLoop=initInnerObjects(tag);
			if (continueLoop)
				tag=xmlParser.getNextTag();
		}
		setMagicControlledTables(); //after all controls were created
	}

	private void addCtrlToMGdata(Control c) {
		MGData md=task.getMGData();
		//add "real" fields to mgdata
		if (!c.isSubform()) {
			int num= md.addControl(c);
			if (num<0) {
				clientManager.writeErrorToLog("in ControlTable.addControlToMGdata(): illegal number in MGData: "+num);
			}
			guiManager.setNumToCtrl(c,num,task.getTaskId());
		}
	}

	protected int getSize() {
		return controls.size();
	}

	private boolean initInnerObjects(String tag) {
		Control c;
		if (tag==null)
			return false;
		else if (tag.equals("control")) {
			//creates Control and puts it in ControlTable ,then addCtrlToMGdata()
			c=new Control(clientManager);
			c.fillData(task,controls.size());
			controls.addElement(c);
			addCtrlToMGdata(c);
			return true;
		} else if (tag.equals("/control")) {
			xmlParser.setCurrIndex2EndOfTag();//for checkpoint restore
			return false;
		} else
			return false;

	}

	private void setMagicControlledTables() {
		Vector ctrlNames = new Vector();
		StringBuffer tableNames = new StringBuffer();
		Control ctrl = null;

		if (controls.isEmpty())
			return;

		String resStr = null;
		for (int i = 0; i < getSize(); i++) {
			ctrl = getCtrl(i);
			if(ctrl.getType() == CTRL_TYPE_TABLE){
				tableNames.append(NAMES_SEPARATOR).append(ctrl.getName());
			}
			ctrlNames.addElement(ctrl.getName());
		}//for
		if(tableNames.length() == 0){
			tableNames.append(NAMES_SEPARATOR).append(NAMES_SEPARATOR); //assign undefined
		}else{
			tableNames.append(NAMES_SEPARATOR);
		}

		resStr = guiManager.getTableIDs(ctrlNames, tableNames.toString());
		StringTokenizer st = new StringTokenizer(resStr, NAMES_SEPARATOR);

		for (int i = 0; i < getSize(); i++) {
			ctrl = getCtrl(i);
			String parentTbleName = st.nextToken();
			if(parentTbleName != null && parentTbleName.length() > 0 && !parentTbleName.equals("undefined")){
				ctrl.setParentMagicTable(getCtrl(parentTbleName));
			}
			boolean reallyTextArea = DisplayConvertor.toBoolean (st.nextToken());

			if(reallyTextArea){
				ctrl.setTextArea();
			}
		}
	}//setMagicControlledTables

	protected void setControlAt(Control control, int index) {
		if (controls.size() <= index)
			controls.setSize(index + 1);
		controls.setElementAt(control, index);
	}

	protected Control getControlFromTable(Control ctrl) {
		Control response = null;
		Control tmpCtrl = null;
		Control parentTable = null;


		if(ctrl != null && ctrl.getType() == CTRL_TYPE_TABLE){
			for (int i = 0; i < getSize() && response == null; i++) {
				tmpCtrl = getCtrl(i);
				if(tmpCtrl.isRepeatable()){
					parentTable = tmpCtrl.getParentTable();
					if(parentTable != null && parentTable == ctrl){
						response = tmpCtrl;
					}
				}
			}
		}
		return response;
	}

}//ControlTable
