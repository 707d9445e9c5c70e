/*
 * Represents one trigger that a task handler can react to: an expression, an internal action code,
 * a system keyboard item, a timer, or a reference to a user event defined in some task. The field
 * 'type' decides which of the other fields matter; the setters, initElements, equals and
 * getBrkLevel all switch on it. fillData reads one XML element from the shared parser position and
 * hands its quoted tokens to initElements. A user reference whose task is not loaded yet is kept
 * as a task id and index, and findUserEvent must resolve it before getUserEventType,
 * getSecondsOfUserEvent or dataEventIsTrue dereference it. Optional parameters are unpacked from
 * one string into parallel arrays, and setParamType can later coerce them to a field's type.
 */
package browserClient;

import java.util.Vector;

/**
 * No superclass and no static imports are declared, so the unqualified EVENT_TYPE_*, MG_ACT_*,
 * DATA_TYPE_* and MODIFIER_* constants used below come through these two interfaces.
 */
public class Event implements ConstInterface, InternalInterface 
{
  /**
   * The '\0' default means no kind has been set yet; for such an event getBrkLevel returns "" and
   * equals matches only the same reference.
   */
  protected char type = '\0';
  protected KeyboardItem kbdItm = null;
  /**
   * Integer.MIN_VALUE marks "not set"; getInternalCode returns the same sentinel for events that
   * are not internal.
   */
  protected int internalEvent = Integer.MIN_VALUE;
  protected int seconds = Integer.MIN_VALUE;
  protected Expression exp = null;
  protected char forceExit = '\0';
  /**
   * Resolved target of a user-type event; it can be null while userEvtTaskId and userEvtIdx still
   * hold the reference that findUserEvent resolves later.
   */
  protected Event userEvt = null;
  protected String userEvtTaskId = null;
  protected int	userEvtIdx = Integer.MIN_VALUE;
  /**
   * Filled from the "desc" tag; getBrkLevel shows the resolved user event's own description in
   * preference to this one.
   */
  private	String userEvtDesc = "";

/* field parameter signature related vars */
  private int params = 0; //how many params
  /**
   * Holds one type character per parameter, so character i describes paramVals[i]; parseParamVal
   * and setParamType both index into it.
   */
  private String paramAttrs; //list of params type one char
  private String [] paramVals; //parsed params values
  /**
   * Holds one character per parameter: '0' means the value is not null, and any other character
   * means it is (see getParamNull).
   */
  private String paramNulls; //NULLS vals
  
  /**
   * Switches the event to timer kind but clears none of the other fields; equals and getBrkLevel
   * then look only at seconds.
   */
  protected final void setTimer(int sec) 
  {
    type = EVENT_TYPE_TIMER;
    seconds = sec;
  }
   
  /**
   * The tokens alternate tag and value, so element i is a tag and element i+1 its value; an
   * odd-sized vector makes the last elementAt(i+1) throw.
   */
  private void initElements(Vector tokens, Task task) 
  {
    // Keeps the defaults for any tag the element leaves out; modifier and keyCode are used only
    // after the loop, when a system keyboard item is built.
    char modifier = MODIFIER_NONE;
    int keyCode = -1; 
    for (int i = 0; i < tokens.size(); i+=2) {
      final String tag = (String)tokens.elementAt(i);
      final String value  = (String)tokens.elementAt(i+1);
      if (tag.equals("eventtype")) {
        type = value.charAt(0);
      } 
      else if (tag.equals("modifier")) {
        modifier = value.charAt(0);
      } 
      else if (tag.equals("internalevent")) {
        internalEvent = XMLparser.getInt(value);
      } 
      else if (tag.equals("keycode")) {
        keyCode = XMLparser.getInt(value);
      } 
      else if (tag.equals("seconds")) {
        seconds = XMLparser.getInt(value);
      } 
      else if (tag.equals("exp")) {
      	// Resolves the expression by numeric id within the task passed to fillData, so that task
      	// must already hold its expressions.
      	exp = task.getExpById(XMLparser.getInt(value));
      } 
      else if (tag.equals("force_exit")) {
        forceExit = value.charAt(0);
      } 
      else if (tag.equals("desc"))  {
     	userEvtDesc = xmlParser.ChangeSpecial(value);	
      }
      else if (tag.equals("params")) { //how many parameters
        params = XMLparser.getInt(value);
      }  
      else if (tag.equals("attr")) {//params attrs one char per param
        paramAttrs = value;
      }
      else if (tag.equals("val")) {//param values parse it according to attrs
        // This only works if the "params" and "attr" tags came earlier in the token order: the
        // array is sized from params, and parseParamVal reads paramAttrs.
        String tmpVal = xmlParser.ChangeSpecial(value);
        paramVals = new String[params];
        parseParamVal(tmpVal);
      }
      else if (tag.equals("nulls")) {//param null values stored in 0/1 string
        paramNulls = value;
      }
      else if (tag.equals("user")) 
      {
        // The value is expected as "taskId,index"; a value without a comma is ignored and leaves
        // the reference unset.
        final int pos = value.indexOf(",");
      	if (pos > -1)
      	{
          MGDataTable mgData = clientManager.getMgDataTab();
          String id = value.substring(0, pos);
        	Task t = mgData.getTaskByID(id); 
        	int index = XMLparser.getInt(value.substring(pos+1));
        	if (t != null) 
        	{
        		// If the task is loaded but has no user event at that index, parsing stops with an
        		// Error rather than a checked exception.
        		userEvt = t.getUserEvent(index);
        		if (userEvt == null)
        			throw new Error("in Event.fillData(): user event not found. task id = " + id + ", user event index = " + index);
        		else	
        		{
        			userEvtTaskId = id;
        			userEvtIdx = index;
        		}	
        	}
        	else
        	{
        		// task not loaded yet: keep the reference and resolve it later
        		userEvtTaskId = id;
        		userEvtIdx = index;
        		userEvt = null;
        	}
      	}      	
      }
      else {
        // An unknown tag is only logged, and parsing goes on with the next pair.
        clientManager.writeErrorToLog("There is no such tag in Event class. " +
            "Insert case to Event.initElements for " + tag);
      }
    	
    }
    // Builds the keyboard item after the loop, so keycode and modifier can come in either order; a
    // missing keycode leaves -1.
    if (type == EVENT_TYPE_SYSTEM) {
      kbdItm = new KeyboardItem(keyCode, modifier, clientManager);
    }
    if (type == EVENT_TYPE_INTERNAL) {
      KeyboardMappingTable kbd = clientManager.getCurrMGData().getKbdMap();
      // Only codes below 1000 are looked up, and only when the current data has a keyboard map;
      // otherwise kbdItm stays null and an internal event matches a system one only via
      // internalEvent.
      if (internalEvent < 1000 && kbd != null) {
        kbdItm = kbd.getKbdItm(internalEvent);
      }
    }
  }
   
  protected final int getSeconds() {
    return seconds;
  }
  
  // resolves the user event if it could not be found while parsing
  protected void findUserEvent()
  {
  	// Does nothing for non-user events or for references already resolved; it fails with an Error
  	// if the task is still missing or has no event at userEvtIdx.
  	if (type == EVENT_TYPE_USER && userEvt == null)
    {
  	   MGDataTable mgData = clientManager.getMgDataTab();
       Task t = mgData.getTaskByID(userEvtTaskId); 
       if (t != null)
       	 userEvt = t.getUserEvent(userEvtIdx);
       if (userEvt == null)
         throw new Error("in Event.findUserEvent(): user event not found. task id = " + userEvtTaskId + " doesn't exist");
    }
  }
  
  protected Event getUserEvent()
  { 
  	return userEvt;
  }
  
  /**
   * Short form of the break-level label, such as "HT_00:01:30" rather than "Handler Timer
   * 00:01:30".
   */
  protected String getBrkLevel() {
    return getBrkLevel(false);
  }
  
/**
 * checks each type correctly and returns its break level correctly.
 * @return
 */
  protected String getBrkLevel(boolean fullFlg) {
    // Each kind builds a prefix, followed by the kind's detail: expression id, internal
    // description, keyboard item text, hh:mm:ss, or user description.
    String brk = "";
    switch (type) {
      case EVENT_TYPE_EXPRESSION: 
      {
        // Both forms need exp to be set; for example an expression with id 7 gives "HE_7" or
        // "Handler Expression 7".
        brk = (fullFlg ? "Handler Expression " : "HE" + '_') + exp.getId();
        break;
      }
    
      case EVENT_TYPE_INTERNAL: 
      {
        String code = "HI_";
        // In short form TP, TS and RP, RS have no underscore, while CP_, CS_, CV_ and the fallback
        // HI_ have one; the action description from getInternalEvtDescription is then appended.
        switch (internalEvent) {
        case MG_ACT_TASK_PREFIX:
        	code = fullFlg ? "Task Prefix " : "TP";
        	break;
        case MG_ACT_TASK_SUFFIX:
        	code =  fullFlg ? "Task Suffix " : "TS";
        	break;
        case MG_ACT_REC_PREFIX:
        	code =  fullFlg ? "Record Prefix " : "RP";
        	break;
        case MG_ACT_REC_SUFFIX:
        	code =  fullFlg ? "Record Suffix " : "RS";
        	break;
        case MG_ACT_CTRL_PREFIX:
        	code =  fullFlg ? "Control Prefix " : "CP" + '_';
        	break;
        case MG_ACT_CTRL_SUFFIX:
        	code =  fullFlg ? "Control Suffix " : "CS" + '_';
        	break;
        case MG_ACT_CTRL_VERIFICATION:
        	code =  fullFlg ? "Control Verification " : "CV" + '_';
        	break;
        // all others
        default:
        	code =  fullFlg ? "Handler Internal " : "HI" + '_';
        } 
        brk = code + getInternalEvtDescription();
        break;
      }   
      
      case EVENT_TYPE_SYSTEM: 
      {
        // getKeyboardItemString returns "" when kbdItm is null, so a system event without a
        // keyboard item yields only "HS_".
        String code = fullFlg ? "Handler System " : "HS" + '_';
        brk = code + getKeyboardItemString();
        break;
      }
      
      case EVENT_TYPE_TIMER: 
      {
        // The long form puts two spaces before the time, because the prefix ends with a space and
        // a separate ' ' is added.
        brk = fullFlg ? "Handler Timer " + ' ' + seconds2String() :
        	"HT" + '_' + seconds2String();  
        break;
      } 
      
      case EVENT_TYPE_USER: 
      {
        // The long form is "Handler User :" followed directly by the description; the short form
        // is "HU_" followed by it.
        brk = (fullFlg ? "Handler User " + ':' : "HU" + '_') + (userEvt!=null?userEvt.userEvtDesc:userEvtDesc);
      	
        break;
      }
      
      // Unset or unknown kinds give an empty label.
      default:
        break;
    }
    return brk;
  }

  /**
   * The keyboard item is stored by reference; other payload fields from an earlier kind stay as
   * they were.
   */
  protected final void setSystem(KeyboardItem kbdItm) {
    this.type = EVENT_TYPE_SYSTEM;
    this.kbdItm = kbdItm;
  }
  
  private String seconds2String() {
    // Splits seconds into hours, minutes and seconds; for example 3725 gives 1, (3725-3600)/60 = 2
    // and 3725%60 = 5, which prints as "01:02:05".
    int[] numbs = new int[3]; //hours/minutes/seconds
    String str = "";
    //hours
    numbs[0] = seconds/3600;
    //minutes
    numbs[1] = (seconds - numbs[0]*3600)/60;
    //seconds num
    numbs[2] = seconds%60;
    // Each part is padded to at least two digits and the parts are joined with ':'; hours of 100
    // or more keep all their digits.
    for (int i=0; i<numbs.length; i++) {
      if (numbs[i] == 0) {
        str += "0" + "0";
      } else if (numbs[i] < 10) {
        str += "0" + numbs[i];
      } else {
        str += "" + numbs[i];
      }
      if (i <numbs.length-1) {
        str += ":";
      }
    }
    return str;
  }
  
  /**
   * Needs userEvt to be resolved first, through initElements or findUserEvent.
   */
  protected int getSecondsOfUserEvent() {
    return userEvt.getSeconds();
  }
  
  /**
   * Returns number of parameters this event has
   * @return
   */
  protected int getParamNum() {
    return params;
  }

  
/**
 * compres this event with the function parameter
 * @param
 */
  protected final boolean equals(Event e) throws NullPointerException {
    // Takes an Event parameter, so it overloads Object.equals(Object); a call through an
    // Object-typed reference uses identity instead. A null argument throws NullPointerException.
    boolean result = false;
    if (e == null) {
      throw new NullPointerException("Trying to compare an event " + 
          "with a null event");
    }
    // check if same pointer
    if (this == e) {
       // The same reference always matches, even when type is unset.
       result = true;
    } else if (type == e.type) {
      switch (type) {
        case EVENT_TYPE_EXPRESSION:
          result = (exp == e.exp);
          break;
        case EVENT_TYPE_INTERNAL:
          result = (internalEvent == e.internalEvent);
          break;
        case EVENT_TYPE_SYSTEM:
          // Needs this event's kbdItm to be non-null, since the call is made on it.
          result = kbdItm.equals(e.kbdItm);
          break;
        case EVENT_TYPE_TIMER:
          result = (seconds == e.seconds);
          break;
        case EVENT_TYPE_USER:
          // Two user events match only if they point to the same resolved target object, not if
          // they merely have equal descriptions.
          result = (userEvt == e.userEvt);
          break;
        default:
          break;
      }
    } else if (type == EVENT_TYPE_USER && e.type != EVENT_TYPE_USER) {
      // A user event compared with a different kind defers to its target, so a user event whose
      // target is a timer matches an equal timer; userEvt must be resolved.
      result = userEvt.equals(e);
    } else if (type == EVENT_TYPE_INTERNAL && e.type == EVENT_TYPE_SYSTEM && kbdItm != null) {
      // Only this order is handled: a system event compared with an internal one falls through and
      // yields false.
      result = kbdItm.equals(e.kbdItm);
    }
    return result;
  }

/**
 * sets parameters vals vector , allocate vectors to keep values and 
 * sets the other vectors (attr and nulls) according the size of values vector
 * @param vals
 */
  protected void setParamVals(String [] vals) {
    // Stores the caller's array reference and resets the attributes and nulls so they have the
    // same length as the array; a null array leaves zero params and empty strings.
    paramVals = vals;
    paramNulls = "";
    paramAttrs = "";
    params = 0;
    
    if (paramVals != null) {
      params = paramVals.length; 
      for (int i=0; i<params; i++) {
        // Every parameter starts out typed as alpha and not null; setParamType can retype it
        // afterwards.
        paramAttrs += DATA_TYPE_ALPHA;//default attrs is alpha
        paramNulls += "0";//default values by default no values are null ones
      }
    }
  }
  
/**
 * Event type getter
 * @return
 */
  protected final char getType() {
    return type;
  }
  
/**
 * Event type setter
 * @param type
 */
  protected final void setType(char type) {
    this.type = type;
  }
  
/**
 * returns specific user event type
 *
 */
  protected char getUserEventType() {
    // Needs userEvt to be resolved first; dataEventIsTrue calls this only for user-type events.
    return userEvt.getType();
  }
  
/**
 * returns param attr according to the index parameter
 * @param i
 * @return
 */
  protected char getParamAttr(int i) {
    // Throws if i is outside paramAttrs, or if paramAttrs was never set.
    return paramAttrs.charAt(i);
  }
    
/**
 * parse all parameters vals extracting them according to their attrs
 * assuming all datas convert to strings
 * @param param
 */

  private int parseParamVal(String param) {
    String value = null;
    int prevIndex = 0;
    int index = 0;
    
    // Walks the packed string once, with index as the start of the current parameter; after each
    // one prevIndex becomes the end and then the next start.
    for (int i=0; i<params; i++) {
      switch (paramAttrs.charAt(i)) {
        case DATA_TYPE_ALPHA:
        case DATA_TYPE_MEMO:
        case DATA_TYPE_BLOB: 
          //following 4 chars represents the length of the parameter
          prevIndex = prevIndex + 4;
          // For alpha, memo and blob, four hex digits give the length, followed by that many
          // characters; for example "000Ahello worl" reads length 10 and then "hello worl", so the
          // next parameter starts at 14.
          int len = Integer.parseInt(param.substring(index, prevIndex), 16);
          index = prevIndex; 
          prevIndex = prevIndex + len;
          value = param.substring(index, prevIndex);
          break;
        case DATA_TYPE_DATE:
        case DATA_TYPE_NUMERIC:
        case DATA_TYPE_TIME:
          // Date, numeric and time values take a fixed width of twice the environment's
          // significant number size, with no length prefix.
          prevIndex = index + 
            clientManager.getEnvironment().getSignificantNumSize()*2;
          value = param.substring(index, prevIndex);
          break;
        case DATA_TYPE_LOGICAL:
          // A logical value is a single character.
          prevIndex = index + 1;
          value = param.substring(index, prevIndex);
          break;
        // An unlisted attribute uses no characters and leaves value as it was set for the previous
        // parameter.
        default:
          break;
      }
      paramVals[i] = value;
      index = prevIndex;
    }
    // Returns the offset just past the last parameter read.
    return index;
  }
/**
 * returns internal event description
 * @return
 */
   private String getInternalEvtDescription()
   {
   	   String strInternalEvent;
	   // Maps an internal action code to its label for break-level text; several codes map to an
	   // empty label, as does any code that is not listed.
	   switch (internalEvent)
	   {
		   case MG_ACT_OLE2:
		   		strInternalEvent =  "OLE2";
		   		break;
		   case MG_ACT_MARK_PREVIOUS_CHAR:
		   		strInternalEvent =  "Mark Previous Char";
		   		break;
		   case MG_ACT_MARK_NEXT_CHAR:
		   		strInternalEvent =  "Mark Next Char";
		   		break;
		   case MG_ACT_MARK_TO_BEGINNING:
		   		strInternalEvent =  "Mark To Beginning";
		   		break;
		   case MG_ACT_MARK_TO_END:
		   		strInternalEvent =  "Mark To End";
		   		break;
		   case MG_ACT_MENU_BAR:
		   		strInternalEvent =  "Menu Bar";
		   		break;
		   case MG_ACT_BEGIN_FIELD:
		   		strInternalEvent =  "Begin Field";
		   		break;
		   case MG_ACT_END_FIELD:
		   		strInternalEvent =  "End Field";
		   		break;
		   case MG_ACT_CUT:
		   		strInternalEvent =  "Cut";
		   		break;
		   case MG_ACT_CLOSE:
		   		strInternalEvent =  "Close";
		   		break;
		   case MG_ACT_EXIT:
		   		strInternalEvent =  "Exit";
		   		break;
		   case MG_ACT_DISPLAY_REFRESH:
		   		strInternalEvent =  "Display Refresh";
		   		break;
		   case MG_ACT_RESTORE_DEFAULTS:
		   		strInternalEvent =  "Restore Defaults";
		   		break;
		   case MG_ACT_BUTTON_PRESS:
		   		strInternalEvent =  "Button Press";
		   		break;
		   case MG_ACT_JUMP_TO_ROW:
		   		strInternalEvent =  "Jump to Row";
		   		break;
		   case MG_ACT_COMMUNICATIONS:
		   		strInternalEvent =  "Communications";
		   		break;
		   case MG_ACT_OPEN_APPLICATION:
		   		strInternalEvent =  "Open Application";
		   		break;
		   case MG_ACT_CLOSE_APPLICATION:
		   		strInternalEvent =  "Close Application";
		   		break;
		   case MG_ACT_TOOLKIT_RUNTIME:
		   		strInternalEvent =  "Toolkit/Runtime";
		   		break;
		   case MG_ACT_KEYBOARD_MAPPING:
		   		strInternalEvent =  "Keyboard Mapping";
		   		break;
		   case MG_ACT_SHELL_TO_OS:
		   		strInternalEvent =  "Shell to OS";
		   		break;
		   case MG_ACT_EXIT_SYSTEM:
		   		strInternalEvent =  "Exit System";
		   		break;
		   case MG_ACT_MODIFY_RECORDS:
		   		strInternalEvent =  "Modify Records";
		   		break;
		   case MG_ACT_CREATE_RECORDS:
		   		strInternalEvent =  "Create Records";
		   		break;
		   case MG_ACT_QUERY_RECORDS:
		   		strInternalEvent =  "Query Records";
		   		break;
		   case MG_ACT_CANCEL:
		   		strInternalEvent =  "Cancel";
		   		break;
		   case MG_ACT_ZOOM:
		   		strInternalEvent =  "Zoom";
		   		break;
		   case MG_ACT_WIDE:
		   		strInternalEvent =  "Wide";
		   		break;
		   case MG_ACT_DELETE_LINE:
		   		strInternalEvent =  "Delete Line";
		   		break;
		   case MG_ACT_CREATE_LINE:
		   		strInternalEvent =  "Create Line";
		   		break;
		   case MG_ACT_REPEAT_ENTRY:
		   		strInternalEvent =  "Repeat Entry";
		   		break;
		   case MG_ACT_MOVE_ENTRY:
		   		strInternalEvent =  "Move Entry";
		   		break;
		   case MG_ACT_OVERWRITE_ENTRY:
		   		strInternalEvent =  "Overwrite Entry";
		   		break;
		   case MG_ACT_SELECT:
		   		strInternalEvent =  "Select";
		   		break;
		   case MG_ACT_PREVIOUS_CHAR:
		   		strInternalEvent =  "Previous Char";
		   		break;
		   case MG_ACT_NEXT_CHAR:
		   		strInternalEvent =  "Next Char";
		   		break;
		   case MG_ACT_PREVIOUS_TAB:
		   		strInternalEvent =  "Previous Tab";
		   		break;
		   case MG_ACT_NEXT_TAB:
		   		strInternalEvent =  "Next Tab";
		   		break;
		   case MG_ACT_PREVIOUS_WORD:
		   		strInternalEvent =  "Previous Word";
		   		break;
		   case MG_ACT_NEXT_WORD:
		   		strInternalEvent =  "Next Word";
		   		break;
		   case MG_ACT_PREVIOUS_LINE:
		   		strInternalEvent =  "Previous Line";
		   		break;
		   case MG_ACT_NEXT_LINE:
		   		strInternalEvent =  "Next Line";
		   		break;
		   case MG_ACT_PREVIOUS_PAGE:
		   		strInternalEvent =  "Previous Page";
		   		break;
		   case MG_ACT_NEXT_PAGE:
		   		strInternalEvent =  "Next Page";
		   		break;
		   case MG_ACT_BEGIN_LINE:
		   		strInternalEvent =  "Begin Line";
		   		break;
		   case MG_ACT_END_LINE:
		   		strInternalEvent =  "End Line";
		   		break;
		   case MG_ACT_BEGIN_PAGE:
		   		strInternalEvent =  "Begin Page";
		   		break;
		   case MG_ACT_END_PAGE:
		   		strInternalEvent =  "End Page";
		   		break;
		   case MG_ACT_BEGIN_FORM:
		   		strInternalEvent =  "Begin Form";
		   		break;
		   case MG_ACT_END_FORM:
		   		strInternalEvent =  "End Form";
		   		break;
		   case MG_ACT_DEL_CURRENT_CHAR:
		   		strInternalEvent =  "Current Char";
		   		break;
		   case MG_ACT_DEL_PREVIOUS_CHAR:
		   		strInternalEvent =  "Previous Char";
		   		break;
		   case MG_ACT_BEGIN_NEXT_LINE:
		   		strInternalEvent =  "Begin Next Line";
		   		break;
		   case MG_ACT_PREVIOUS_FIELD:
		   		strInternalEvent =  "Previous Field";
		   		break;
		   case MG_ACT_NEXT_FIELD:
		   		strInternalEvent =  "Next Field";
		   		break;
		   case MG_ACT_PREVIOUS_ROW:
		   		strInternalEvent =  "Previous Row";
		   		break;
		   case MG_ACT_NEXT_ROW:
		   		strInternalEvent =  "Next Row";
		   		break;
		   case MG_ACT_PREVIOUS_SCREEN:
		   		strInternalEvent =  "Previous Screen";
		   		break;
		   case MG_ACT_NEXT_SCREEN:
		   		strInternalEvent =  "Next Screen";
		   		break;
		   case MG_ACT_BEGIN_ROW:
		   		strInternalEvent =  "Begin Row";
		   		break;
		   case MG_ACT_END_ROW:
		   		strInternalEvent =  "End Row";
		   		break;
		   case MG_ACT_BEGIN_SCREEN:
		   		strInternalEvent =  "Begin Screen";
		   		break;
		   case MG_ACT_END_SCREEN:
		   		strInternalEvent =  "End Screen";
		   		break;
		   case MG_ACT_BEGIN_TABLE:
		   		strInternalEvent =  "Begin table";
		   		break;
		   case MG_ACT_END_TABLE:
		   		strInternalEvent =  "End Table";
		   		break;
		   case MG_ACT_DITTO:
		   		strInternalEvent =  "Ditto";
		   		break;
		   case MG_ACT_ENVIRONMENT:
		   		strInternalEvent =  "Environment";
		   		break;
		   case MG_ACT_COLORS:
		   		strInternalEvent =  "Colors";
		   		break;
		   case MG_ACT_SERVERS:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_DATABASES:
		   		strInternalEvent =  "Databases";
		   		break;
		   case MG_ACT_LOGICALPNAMES:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_PRINTERS:
		   		strInternalEvent =  "Printers";
		   		break;
		   case MG_ACT_TASK_EVENTS:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_MENUS:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_TYPES:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_TABLES:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_PROGRAMS:
		   		strInternalEvent =  "Programs";
		   		break;
		   case MG_ACT_HELP_SCREENS:
		   		strInternalEvent =  "Help Screens";
		   		break;
		   case MG_ACT_USER_IDS:
		   		strInternalEvent =  "User IDs";
		   		break;
		   case MG_ACT_EXPORT_IMPORT:
		   		strInternalEvent =  "Export/Import";
		   		break;
		   case MG_ACT_MARK_SUBTREE:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_REPEAT_SUBTREE:
		   		strInternalEvent =  "Repeat Subtree";
		   		break;
		   case MG_ACT_MOVE_SUBTREE:
		   		strInternalEvent =  "Move Subtree";
		   		break;
		   case MG_ACT_OVERWRITE_SUBTREE:
		   		strInternalEvent =  "Overwrite Subtree";
		   		break;
		   case MG_ACT_CREATE_PARENT:
		   		strInternalEvent =  "Create Parent";
		   		break;
		   case MG_ACT_CREATE_SUBTASK:
		   		strInternalEvent =  "Create Subtask";
		   		break;
		   case MG_ACT_DELETE_SUBTREE:
		   		strInternalEvent =  "Delete Subtree";
		   		break;
		   case MG_ACT_EXPAND_TREE:
		   		strInternalEvent =  "Expand Tree";
		   		break;
		   case MG_ACT_SHRINK_TREE:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_AUTHORIZE:
		   		strInternalEvent =  "Authorize";
		   		break;
		   case MG_ACT_PROPERTIES:
		   		strInternalEvent =  "Properties";
		   		break;
		   case MG_ACT_VIRTUAL_VARIABLES:
		   		strInternalEvent =  "Variables";
		   		break;
		   case MG_ACT_EXPRESSION_RULES:
		   		strInternalEvent =  "Expression rules";
		   		break;
		   case MG_ACT_FORMS:
		   		strInternalEvent =  "Forms";
		   		break;
		   case MG_ACT_DB_TABLES:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_I_O_FILES:
		   		strInternalEvent =  "Tables";
		   		break;
		   case MG_ACT_SORT:
		   		strInternalEvent =  "Sort";
		   		break;
		   case MG_ACT_MARK_PREVIOUS_LINE:
		   		strInternalEvent =  "Mark Previous Line MLE";
		   		break;
		   case MG_ACT_TASK_CONTROL:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_CHECK_SYNTAX:
		   		strInternalEvent =  "Check Syntax";
		   		break;
		   case MG_ACT_EXECUTE_PROGRAM:
		   		strInternalEvent =  "Execute Program";
		   		break;
		   case MG_ACT_CROSS_REFERENCE:
		   		strInternalEvent =  "Cross Reference";
		   		break;
		   case MG_ACT_GENERATE_PROGRAM:
		   		strInternalEvent =  "Generate Program";
		   		break;
		   case MG_ACT_GENERATE_FORM:
		   		strInternalEvent =  "Generate Form";
		   		break;
		   case MG_ACT_EDIT_MAIN_FORM:
		   		strInternalEvent =  "Edit Main Form";
		   		break;
		   case MG_ACT_MARK_NEXT_LINE:
		   		strInternalEvent =  "Mark Next Line MLE";
		   		break;
		   case MG_ACT_LOCATE_A_RECORD:
		   		strInternalEvent =  "Locate a Record";
		   		break;
		   case MG_ACT_RANGE_OF_RECORDS:
		   		strInternalEvent =  "Range of Records";
		   		break;
		   case MG_ACT_VIEW_BY_KEY:
		   		strInternalEvent =  "View by Key";
		   		break;
		   case MG_ACT_SORT_RECORDS:
		   		strInternalEvent =  "Sort Records";
		   		break;
		   case MG_ACT_REDIRECT_FILES:
		   		strInternalEvent =  "Redirect Files";
		   		break;
		   case MG_ACT_REPORT_GENERATOR:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_CLEAR_TEMPLATE:
		   		strInternalEvent =  "Clear Template";
		   		break;
		   case MG_ACT_CLEAR_VALUE:
		   		strInternalEvent =  "Clear Value";
		   		break;
		   case MG_ACT_DEFINE_EXPRESSION:
		   		strInternalEvent =  "Define Expression";
		   		break;
		   case MG_ACT_FROM_VALUE:
		   		strInternalEvent =  "From Value";
		   		break;
		   case MG_ACT_TO_VALUE:
		   		strInternalEvent =  "To Value";
		   		break;
		   case MG_ACT_REDRAW_LAYOUT:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_DEFAULT_LAYOUT:
		   		strInternalEvent =  "Default Layout";
		   		break;
		   case MG_ACT_COPY_LAYOUT:
		   		strInternalEvent =  "Copy Layout";
		   		break;
		   case MG_ACT_SHOW_FULL_LAYOUT:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_RIGHT:
		   		strInternalEvent =  "Right";
		   		break;
		   case MG_ACT_TOP:
		   		strInternalEvent =  "Top";
		   		break;
		   case MG_ACT_BOTTOM:
		   		strInternalEvent =  "Bottom";
		   		break;
		   case MG_ACT_H_CENTER_OF_FORM:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_V_CENTER_OF_FORM:
		   		strInternalEvent =  "Center of Form";
		   		break;
		   case MG_ACT_HORIZ_CENTER:
		   		strInternalEvent =  "Horiz. Center";
		   		break;
		   case MG_ACT_VERTICAL_CENTER:
		   		strInternalEvent =  "Vertical Center";
		   		break;
		   case MG_ACT_ATTACH_TO_TABLE:
		   		strInternalEvent =  "Attach to Table";
		   		break;
		   case MG_ACT_MAXIMUM_WIDTH:
		   		strInternalEvent =  "Maximum Width";
		   		break;
		   case MG_ACT_EXTERNAL_EDITOR:
		   		strInternalEvent =  "External Editor";
		   		break;
		   case MG_ACT_MAXIMUM_HEIGHT:
		   		strInternalEvent =  "Maximum Height";
		   		break;
		   case MG_ACT_MINIMUM_WIDTH:
		   		strInternalEvent =  "Minimum Width";
		   		break;
		   case MG_ACT_HELPPTOPICS:
		   		strInternalEvent =  "Help Topics";
		   		break;
		   case MG_ACT_HELP:
		   		strInternalEvent =  "Help";
		   		break;
		   case MG_ACT_ABOUT_MAGIC:
		   		strInternalEvent =  "About Magic";
		   		break;
		   case MG_ACT_RIGHTS:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_PRINTER_SETUP:
		   		strInternalEvent =  "Printer Setup";
		   		break;
		   case MG_ACT_LOCATE_NEXT:
		   		strInternalEvent =  "Locate Next";
		   		break;
		   case MG_ACT_SHOW_EXPRESSION:
		   		strInternalEvent =  "Show Expression";
		   		break;
		   case MG_ACT_ACTION_LIST:
		   		strInternalEvent =  "Action List";
		   		break;
		   case MG_ACT_KEYBOARD_LIST:
		   		strInternalEvent =  "Keyboard List";
		   		break;
		   case MG_ACT_APPLICATIONS:
		   		strInternalEvent =  "Applications";
		   		break;
		   case MG_ACT_APPL_PROPERTIES:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_MINIMUM_HEIGHT:
		   		strInternalEvent =  "Minimum Height";
		   		break;
		   case MG_ACT_UNDO_EDITING:
		   		strInternalEvent =  "Undo Editing";
		   		break;
		   case MG_ACT_RETURN_TO_TREE:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_GO_TO_TOP:
		   		strInternalEvent =  "Go to Top";
		   		break;
		   case MG_ACT_FUNCTION_LIST:
		   		strInternalEvent =  "Function List";
		   		break;
		   case MG_ACT_LOGON:
		   		strInternalEvent =  "Logon";
		   		break;
		   case MG_ACT_EXECUTE_REPORT:
		   		strInternalEvent =  "Execute Report";
		   		break;
		   case MG_ACT_OK:
		   		strInternalEvent =  "OK";
		   		break;
		   case MG_ACT_APPLICATIONS_LIST:
		   		strInternalEvent =  "Applications List";
		   		break;
		   case MG_ACT_SECRET_NAMES:
		   		strInternalEvent =  "Secret Names";
		   		break;
		   case MG_ACT_RIGHTS_LIST:
		   		strInternalEvent =  "Rights List";
		   		break;
		   case MG_ACT_CHECK_TO_END:
		   		strInternalEvent =  "Check to End";
		   		break;
		   case MG_ACT_SQL_COMMAND:
		   		strInternalEvent =  "SQL Command";
		   		break;
		   case MG_ACT_USER_GROUPS:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_TABLE_LOCATE:
		   		strInternalEvent =  "Table Locate";
		   		break;
		   case MG_ACT_TABLE_LOCATE_NEXT:
		   		strInternalEvent =  "Table Locate Next";
		   		break;
		   case MG_ACT_DBMS:
		   		strInternalEvent =  "DBMS";
		   		break;
		   case MG_ACT_SQL_KEYWORDS:
		   		strInternalEvent =  "SQL Keywords";
		   		break;
		   case MG_ACT_SQL_OPERATORS:
		   		strInternalEvent =  "SQL Operators";
		   		break;
		   case MG_ACT_SQL_TABLES:
		   		strInternalEvent =  "SQL Tables";
		   		break;
		   case MG_ACT_SQL_COLUMNS:
		   		strInternalEvent =  "SQL Columns";
		   		break;
		   case MG_ACT_SQL_FLIP_DESC:
		   		strInternalEvent =  "SQL Flip Desc.";
		   		break;
		   case MG_ACT_SQL_ASSIST:
		   		strInternalEvent =  "SQL Assist";
		   		break;
		   case MG_ACT_PPD:
		   		strInternalEvent =  "PPD";
		   		break;
		   case MG_ACT_NULL_SETTINGS:
		   		strInternalEvent =  "NULL Settings";
		   		break;
		   case MG_ACT_SET_TO_NULL:
		   		strInternalEvent =  "Set to NULL";
		   		break;
		   case MG_ACT_PRINT_ATTRIBUTES:
		   		strInternalEvent =  "Print Attributes";
		   		break;
		   case MG_ACT_NORMAL:
		   		strInternalEvent =  "Normal";
		   		break;
		   case MG_ACT_CHANGE_FONT:
		   		strInternalEvent =  "Change Font";
		   		break;
		   case MG_ACT_CHANGE_COLOR:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_INDENT:
		   		strInternalEvent =  "Indent";
		   		break;
		   case MG_ACT_BULLET:
		   		strInternalEvent =  "Bullet";
		   		break;
		   case MG_ACT_USER_ACTION_1:
		   case MG_ACT_USER_ACTION_2:
		   case MG_ACT_USER_ACTION_3:
		   case MG_ACT_USER_ACTION_4:
		   case MG_ACT_USER_ACTION_5:
		   case MG_ACT_USER_ACTION_6:
		   case MG_ACT_USER_ACTION_7:
		   case MG_ACT_USER_ACTION_8:
		   case MG_ACT_USER_ACTION_9:
		   case MG_ACT_USER_ACTION_10:
		   case MG_ACT_USER_ACTION_11:
		   case MG_ACT_USER_ACTION_12:
		   case MG_ACT_USER_ACTION_13:
		   case MG_ACT_USER_ACTION_14:
		   case MG_ACT_USER_ACTION_15:
		   case MG_ACT_USER_ACTION_16:
		   case MG_ACT_USER_ACTION_17:
		   case MG_ACT_USER_ACTION_18:
		   case MG_ACT_USER_ACTION_19:
		   case MG_ACT_USER_ACTION_20:
		   		// The label number is the offset from the first user action plus one, so the code
		   		// MG_ACT_USER_ACTION_1 + 2 gives "User Action 3".
		   		strInternalEvent =  "User Action " + (internalEvent-MG_ACT_USER_ACTION_1+1);
		   		break;
		   case MG_ACT_COPY:
		   		strInternalEvent =  "Copy";
		   		break;
		   case MG_ACT_PASTE:
		   		strInternalEvent =  "Paste";
		   		break;
		   case MG_ACT_FONTS:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_CONTROL_HIT:
		   		strInternalEvent =  "Control Hit";
		   		break;
		   case MG_ACT_PAGE_HEADER:
		   		strInternalEvent =  "Page Header";
		   		break;
		   case MG_ACT_PAGE_FOOTER:
		   		strInternalEvent =  "Page Footer";
		   		break;
		   case MG_ACT_WINDOW_HIT:
		   		strInternalEvent =  "Window Hit";
		   		break;
		   case MG_ACT_INSERT_OBJECT:
		   		strInternalEvent =  "Insert Object";
		   		break;
		   case MG_ACT_PASTE_LINK:
		   		strInternalEvent =  "Paste Link";
		   		break;
		   case MG_ACT_CONTROL_NAME_LIST:
		   		strInternalEvent =  "Control Name List";
		   		break;
		   case MG_ACT_WINDOW_RESIZE:
		   		strInternalEvent =  "Window Resize";
		   		break;
		   case MG_ACT_WINDOW_REPOSITION:
		   		strInternalEvent =  "Window Reposition";
		   		break;
		   case MG_ACT_LANGUAGES:
		   		strInternalEvent =  "languages";
		   		break;
		   case MG_ACT_DDF_MAKE:
		   		strInternalEvent =  "DDF Make";
		   		break;
		   case MG_ACT_UPDATE_LINK:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_HTML_STYLES:
		   		strInternalEvent =  "HTML Styles";
		   		break;
		   case MG_ACT_UNINDENT:
		   		strInternalEvent =  "Unindent";
		   		break;
		   case MG_ACT_ALIGN_LEFT:
		   		strInternalEvent =  "Left";
		   		break;
		   case MG_ACT_ALIGN_RIGHT:
		   		strInternalEvent =  "Right";
		   		break;
		   case MG_ACT_CENTER:
		   		strInternalEvent =  "Center";
		   		break;
		   case MG_ACT_ADD_HYPERLINK:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_DELETE_HYPERLINK:
		   		strInternalEvent =  "Delete Hyperlink";
		   		break;
		   case MG_ACT_CHECK_OBJECT_LIST:
		   		strInternalEvent =  "Check Object List";
		   		break;
		   case MG_ACT_USERS_LIST:
		   		strInternalEvent =  "Users List";
		   		break;
		   case MG_ACT_SERVICES:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_COPY_SUBTREE:
		   		strInternalEvent =  "Copy Subtree";
		   		break;
		   case MG_ACT_PASTE_SUBTREE:
		   		strInternalEvent =  "Paste Subtree";
		   		break;
		   case MG_ACT_VISUAL_CONNECTION:
		   		strInternalEvent =  "Visual Connection";
		   		break;
		   case MG_ACT_SQL_WHERE_CLAUSE:
		   		strInternalEvent =  "";
		   		break;
		   case MG_ACT_LOCKING_ABORT:
		   		strInternalEvent =  "Locking Abort";
		   		break;
		   case MG_ACT_LOCKING_RETRY:
		   		strInternalEvent =  "Locking Retry";
		   		break;
		   case MG_ACT_LOCKING_DETAILS:
		   		strInternalEvent =  "Locking Details";
		   		break;
		   case MG_ACT_SELECT_ALL:
		   		strInternalEvent =  "Select All";
		   		break;
		   case MG_ACT_MONITOR_DEBUGGER:
		   		strInternalEvent =  "Monitor/Debugger";
		   		break;
		   case MG_ACT_RECORD_FLUSH:
		   		strInternalEvent =  "Record Flush";
		   		break;
		   case MG_ACT_SCREEN_REFRESH:
		   		strInternalEvent =  "Screen Refresh";
		   		break;
		   case MG_ACT_VIEW_REFRESH:
		   		strInternalEvent =  "View Refresh";
		   		break;
		   case MG_ACT_COMPONENTS:
		   		strInternalEvent =  "Components";
		   		break;
		   case MG_ACT_MODELS:
		   		strInternalEvent =  "Models";
		   		break;
		   case MG_ACT_CTRL_DBLCLICK:
		   		strInternalEvent =  "DblClick";
		   		break;  
		   case MG_ACT_CTRL_CLICK:
		   		strInternalEvent =  "Click";
		   		break;
		   case MG_ACT_CTRL_MOUSEOUT:
		   		strInternalEvent =  "Mouse Out";
		   		break;
		   case MG_ACT_CTRL_MOUSEOVER:
		   		strInternalEvent =  "Mouse Over";
		   		break; 
		   case MG_ACT_BROWSER_ESC:
		   		strInternalEvent =  "Esc";
		   		break; 
		   case MG_ACT_EXT_EVENT:
		   		strInternalEvent =  "External Event";
		   		break;
		   case MG_ACT_ROLLBACK:
		   		strInternalEvent =  "Rollback";
		   		break;		   		 
		   default: 
		   		strInternalEvent =  "";
	   }
		 return strInternalEvent;
	   }

/**
 * returns true is event value is true in case of data events.
 *
 */
	protected final boolean dataEventIsTrue() {
	  // An expression event evaluates its own expression, and a user event whose target is an
	  // expression evaluates the target's; both use logical type 'L'. Every other kind counts as
	  // true.
	  if (type == EVENT_TYPE_EXPRESSION || 
	     (type == EVENT_TYPE_USER && getUserEventType() == EVENT_TYPE_EXPRESSION)) 
	  {
		if (type != EVENT_TYPE_USER) {
		  // evaluate as a logical value
		  return DisplayConvertor.toBoolean(exp.evaluate('L', 0));
        } else {
          // Uses the target's getExpression, so the target's exp must be set.
          return DisplayConvertor.toBoolean(userEvt.getExpression().evaluate('L', 0));
        }
      }
      // Timer, internal, system and user events whose target is not an expression need no check.
      return true;
	}
  
/**
 * returns the force exit flag of this event.
 *
 */
  protected final char forceExit() {
    return forceExit;
  }

/**
 * Sets an Event as internal eevent according to the function parameter.
 * @param internal
 */
  protected final void setInternal(int internal) {
    // Other payload fields, such as kbdItm from an earlier mapping, are left as they were.
    this.type = EVENT_TYPE_INTERNAL;
    this.internalEvent = internal;
  }

/**
 * Returns System event keyboard Item
 * @return
 */
  protected final KeyboardItem getKbdItm() {
    // Returns null for any kind other than system, even when an internal event has a kbdItm taken
    // from the keyboard map.
    if (type == EVENT_TYPE_SYSTEM) {
      return kbdItm;
    }
    return null;
  }

/**
 * Replacing Event Constructor.
 * Sets event's xml parser and client manager params.
 *
 */
  protected Event(ClientManager clientManager) {
    // The XML parser is taken from the client manager once, and fillData later reads from that
    // shared parser.
    this.clientManager = clientManager;
    this.xmlParser = this.clientManager.getXMLParser();
  }

/**
 * Copy constructor.
 * Sets event's  params similar to param event params.
 *
 */
   protected Event(Event e) {
	  // Copies the kind, payload and user-event reference fields, but not userEvtDesc or the
	  // parameter fields, so the copy has zero params, null parameter arrays and an empty
	  // description.
	  this.type = e.type;
      this.kbdItm = e.kbdItm;
      this.internalEvent = e.internalEvent;
      this.seconds = e.seconds;
      this.exp = e.exp;
      this.forceExit = e.forceExit;
      this.userEvt = e.userEvt;
      this.userEvtTaskId = e.userEvtTaskId;
      this.userEvtIdx =  e.userEvtIdx;
      this.clientManager = e.clientManager;
      this.xmlParser = e.xmlParser;
    }

/**
 * Force exit getter.
 *
 */
  protected char getForceExit() {
      return forceExit;
  }
  
/**
 * Event's key board Item to string
 * @return
 */
  private String getKeyboardItemString() {
    // Because getKbdItm filters by kind, the result is "" for every event that is not a system
    // event.
    KeyboardItem kbdItm = getKbdItm();
    if (kbdItm == null ) {
      return "";
    } else {
      return kbdItm.toString();
    }
  }
  
/**
 * method used to build the picture as recieved from server in case of cast error
 * @param type
 * @param value
 */
  private PIC buildPicture(char type, String value) {
    // Builds a display picture that fits the given alpha text, so disp2mg can parse it as date,
    // numeric or time; for any other type it only logs and returns null.
    PIC pic = null;
    StringBuffer picStr = new StringBuffer(10);
    Environment env = clientManager.getEnvironment();
    switch(type) {
      case DATA_TYPE_DATE:
        // Dates ignore the value and use the default mask for the environment's date mode.
        picStr.append(PIC.getDefaultDateMask(env.getDateMode()));
        break;
      case DATA_TYPE_NUMERIC:
        char decChar = env.getDecimal();
        char thouChar = env.getThousands();
        int leftNum = 0;
        int rightNum = 0;
        boolean isDecimal = false;
        boolean isThou = false;
        boolean isSign = false;
        // A null or empty value still gets one digit on each side of the decimal separator, for
        // example "1.1" when '.' is the separator.
        if (value == null || value.length() == 0) {
          leftNum = 1;
          rightNum = 1;
        } else {
          int len = value.length();
          // Any character other than a sign or a separator counts as a digit on the side it is on;
          // with '.' as decimal and ',' as thousands, "-1,234.5" gives 4 left, 1 right, sign and
          // thousands flags.
          for (int i=0; i<len;  i++) {
            char currChar = value.charAt(i);
            switch(currChar) {
              case '-':
              case '+':
                isSign = true;
                break;
              default:
                if (currChar == decChar ) {
                  isDecimal = true;
                } else if (currChar == thouChar ) {
                  isThou = true;
                } else {
                  if (isDecimal) {
                    rightNum++;
                  } else {
                    leftNum++;
                  }
                }
            }
          }
        }
        // For the example above the picture is "4.1" followed by 'N' for the sign and 'C' for the
        // thousands separator, giving "4.1NC".
        picStr.append("" + leftNum + decChar + rightNum);
        if ( isSign ) {
          picStr.append('N');
        }
        if ( isThou ) {
          picStr.append('C');
        }
        break;
      case DATA_TYPE_TIME:
        // The environment's time separator is placed between hours, minutes and seconds.
        picStr.append("HH" + env.getTime() +
          "MM" + env.getTime() + "SS");
        break;
      default:
        // Returns the still-null picture; setParamType reaches this only for date, numeric or
        // time, so this path serves other callers.
        clientManager.writeQcToLog("Event.buildPicture() there is no " +
          "PICTURE building for type :" + type + " and value :" + value);
        return pic;
    }
    pic = new PIC(picStr.toString(), type, clientManager);
    return pic;
  }
  
/**
 * returns event internal code 
 * @return
 */
  protected final int getInternalCode() {
    // The sentinel matches the default of internalEvent, so callers cannot tell "not internal"
    // apart from "internal with no code set".
    if (type == EVENT_TYPE_INTERNAL) {
      return internalEvent;
    }
    return Integer.MIN_VALUE;
  }

/**
 * check if the param index is null return true or false accordingly.
 * @param i
 * @return
 */
  protected boolean getParamNull(int i) {
    // Throws if i is outside paramNulls, or if paramNulls was never set by parsing or by
    // setParamVals.
    if ('0' == paramNulls.charAt(i)) {
      return false;
    }
    return true;
  }
  
/**
 * Sets current expression as function parameter.
 * Sets event type as expression.
 * @param exp
 */
  protected final void setExpression(Expression exp) {
    // Changes the kind to expression, so getBrkLevel and dataEventIsTrue now read this expression.
    this.type = EVENT_TYPE_EXPRESSION;
    this.exp = exp;
  }
  
/**
 * fill Event Data
 */
  protected void fillData(Task task) {
    // Finds the end "/>" of the current element, searching from the parser's shared current index,
    // which must point at or before this event element.
    int index2 = xmlParser.getXMLdata().indexOf("/>", 
        xmlParser.getCurrIndex());
    
    if ((index2 != -1) && index2 < xmlParser.getXMLdata().length()) {
      String newXmlData = xmlParser.getXMLsubstring(index2);
      // Moves the current index past the word "event" before tokenizing, and the tokens are split
      // on double quotes.
      int newPos = newXmlData.indexOf("event");
      xmlParser.add2CurrIndex(newPos+"event".length());
	  initElements(XMLparser.getTokens(xmlParser.getXMLsubstring(index2), "\""),task);
      // Leaves the shared index just after "/>", so the next reader starts after this element.
      xmlParser.setCurrIndex(index2+"/>".length());
    } else {
      // If no end is found, the position is not moved and the event stays unfilled.
      clientManager.writeErrorToLog("in Event.FillData() out of string bounds");
    }
  }
  
/**
 * Event value evaluated in order to save it property
 * @return
 */
  protected Expression getExpression() {
    // For an expression event this is the handler expression; dataEventIsTrue reads it through the
    // target when this event is a user event.
    return exp;
  }
  
 /**
  * mask the xor function
  * @param arg1
  * @param arg2
  * @return
  */
  private boolean XOR(boolean arg1, boolean arg2) {
    // Returns true exactly when one of the two arguments is true.
    if ( (arg1 && !arg2 )|| (!arg1 && arg2)) {
      return true;
    }
    return false;
  }

/**
 * getter of param value according to the function parameter.
 * @param i
 * @return
 */
  protected String getParamVal(int i) {
    // Throws if i is out of range, or if no values were parsed or set.
    return paramVals[i];
  }
  
/**
 * Sets param type according to the param string value
 * Returns true if the change was made successfully.
 * @param index
 * @param f
 * @return
 */
  protected boolean setParamType(int index, Field f) {
    // Tries to make parameter 'index' match field f's type; it returns true if the type already
    // matches or the conversion worked, and the attribute is updated only after a successful
    // conversion.
    char framType = f.getType();
    boolean res = false;

    PIC pic = null;
    // An index at or beyond the parameter count, or missing values, returns false with no change.
    if (paramVals != null && getParamNum() > index) {
      char currType = paramAttrs.charAt(index);
      // A matching type needs no conversion, and the value is left as is.
      res = (currType == framType ) ? true: false;
      if (!res) {
        Object val = null;
        String oldVal = paramVals[index];
        switch(framType) {
          case DATA_TYPE_DATE:
          case DATA_TYPE_NUMERIC:
          case DATA_TYPE_TIME:
            if (currType == DATA_TYPE_ALPHA) {
              try {
                // Only alpha values are converted to date, numeric or time: a picture is inferred
                // from the text and passed to disp2mg, whose result replaces the stored value.
                pic = buildPicture(framType, oldVal);
                paramVals[index] = clientManager.getDisplayConvertor().
                  disp2mg(oldVal, "", pic);
                res = true;
              } catch (Exception e) {
                // Any exception during conversion leaves the old value and attribute in place and
                // only logs a message.
                res = false;
                if (pic != null) {
                  clientManager.writeQcToLog("Event.setParamType() cannot " +
                    "transfer " + oldVal + " to Numeric with " + 
                    "picture " + pic.getFormat());
                } else {
                  clientManager.writeQcToLog("Event.setParamType() cannot " +
                    "transfer " + oldVal + " to Numeric with " + 
                    "picture null");
                }
              }
            }
            break;
          case DATA_TYPE_LOGICAL:
            if (currType == DATA_TYPE_ALPHA) {
              // After trimming, "true" in any letter case or "1" becomes "1", and every other text
              // becomes "0", so this conversion never fails.
              String newVal = oldVal.trim();
              if (newVal.equalsIgnoreCase("true") || newVal.equals("1")) {
                paramVals[index] = "1";
              } else {
                paramVals[index] = "0";
              }
              res = true;
            }
            break;
          default:
            break;
        }
        // Rebuilds the attribute string with the new type character at this index, so later
        // getParamAttr calls report the converted type.
        if (res) {
          char [] attrs = paramAttrs.toCharArray();
          attrs[index] = framType;
          paramAttrs = new String (attrs);
        }
      }
    }
    return res;
  }
  
/**
 * client manager this event belongs to
 */
  protected ClientManager clientManager = null;
/**
 * Xmlparser 
 */
  protected XMLparser xmlParser = null;
}
