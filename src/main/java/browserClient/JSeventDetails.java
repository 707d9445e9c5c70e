package browserClient;

import java.util.Vector;

public class JSeventDetails implements ConstInterface
{
protected final String type; // event type, e.g. 'external'
protected final String	ctrlName; //name of control
protected final Control 	ctrl;
protected final String	value; //value
// in case of type == external, the comma-separated parts of value
protected final String[]	values; 
// in case of type == external, the number of parts in value
protected final String ctrlNumber;
protected final String	tskId; //tasks id
protected final int		winNum;
protected final MGData mgd;
protected final String modifierKey;
protected final String keyCode;
protected final boolean parkable;
protected final Control  activeControl;
protected final String activeCtrlName;
protected final boolean activeParkable;

protected JSeventDetails(
                          String _type,
                          String _ctrlName,
                          Control _ctrl,
                          String _value,
                          String _ctrlNumber,
                          String _tskId,
                          int _winNum,
                          MGData _mgd,
                          String _modifierKey,
                          String _keyCode,
                          boolean _parkable,
                          Control _activeControl,
                          String _activeCtrlName,
                          boolean _activeParkable)
{
 type = _type;
 ctrlName = _ctrlName;
 ctrl = _ctrl;
 value = _value;
 ctrlNumber = _ctrlNumber;
 tskId = _tskId;
 winNum = _winNum;
 mgd = _mgd;
 modifierKey = _modifierKey;
 keyCode = _keyCode;
 parkable = _parkable;
 activeControl = _activeControl;
 activeCtrlName =  _activeCtrlName;
 activeParkable = _activeParkable;  
 
 if (type.equals("external")) {
	// capture the values 
	 int nValues = Integer.parseInt(ctrlNumber);
	 Vector aux = new Vector();
	 int i1 = 0;
	 int i2 = 0;
	 int len = value.length();
	 char c;
	 
	 while (i2 < len) {
		 c = value.charAt(i2);
		 if (c == ',') {	
			 // an empty part is stored as a single blank
			 if (i1 == i2) {
				 aux.addElement(" ");
			 }
			 else {
				 aux.addElement(value.substring(i1,i2));
			 }
			 i1 = ++i2;
		 }
		 else {
			 i2++;
		 }
		 if (i2 == value.length()) {
			 if (c == ',') {
				 aux.addElement(" ");
			 }
			 else {
				 aux.addElement(value.substring(i1,i2));	
			 }
		 }
	 } 
	 XMLparser.searchAndReplace(aux,"&#044;",",");
	 nValues = Math.min(Math.max(nValues, 0), aux.size());
	 values = new String[nValues];
     for (int i=0; i<nValues; i++) {
       values[i] = (String)aux.elementAt(i);
     }	
 }
 else {
	 values = null;
 }
} //end protected JSeventDetails(...)


} /* class JSeventDetails */
