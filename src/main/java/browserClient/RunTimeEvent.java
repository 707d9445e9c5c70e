/*
 * A runtime event bound to a task and optionally to a control, a window number, a table line and
 * an argument list. The constructors fall back to the first task of the current MG data when no
 * task or control is given. buildXML writes the event as a single "event" element, omitting any
 * attribute still at its unset value. replicate gives a shallow copy, and the copy constructor
 * merges these runtime fields into a copy of another event.
 */
package browserClient;

public final class RunTimeEvent extends Event implements Cloneable
{
  private String taskId;
  private Task task;
  private Control ctrl=null;
  private int numberWnd=0;
  /**
   * MIN_VALUE means the event is not tied to a table line.
   */
  private int lineInTable=Integer.MIN_VALUE;
  private boolean inForceDel=false;
  private boolean reversibleExit=true;
  private ArgumentsList argList=null;
  private boolean isImmediate=false;
  private Task mprgCreator=null;


  protected Control getCtrl()
  {
    return ctrl;
  }
  

  protected void setTimer(int secs,int numberWnd)
  {
    setTimer(secs);
    this.numberWnd=numberWnd;
  }


  protected void setCtrl(Control ctrl)
  {
    this.ctrl=ctrl;
  }
  
  
  protected ArgumentsList getArgList()
  {
    return argList;
  }


  /**
   * Returns true when no list was set before, so the caller can tell whether it supplied the first
   * list.
   */
  protected boolean setArgList(ArgumentsList argList)
  {
    boolean noArgList;

    noArgList=(this.argList == null);
    this.argList=argList;
    return noArgList;
  }


  /**
   * The inherited findUserEvent runs before the task is returned.
   */
  protected Task getTask()
  {
    findUserEvent();
    return task;
  }


  protected void setTask(Task task)
  {
    this.task=task;
    if (this.task != null)
      taskId=this.task.getTaskId();
    else
      taskId=null;  
  }


  /**
   * For control prefix, suffix and verification internal events, the control name is appended to
   * the inherited break level. This requires ctrl to be set for those events.
   */
  protected String getBrkLevel()
  {
    String brkLevel=super.getBrkLevel();

    if (type == EVENT_TYPE_INTERNAL)
      switch(internalEvent)
      {
        case MG_ACT_CTRL_PREFIX:
        case MG_ACT_CTRL_SUFFIX:
        case MG_ACT_CTRL_VERIFICATION:
          brkLevel+=ctrl.getControlName();
          break;
      }
    return brkLevel;        
  } 


  protected RunTimeEvent(Task task)
  { 
    super(task.getClientManager());
    init(task);
  }


  /**
   * The task comes from the control when one is given. Otherwise init uses the current MG data's
   * first task.
   */
  protected RunTimeEvent(Control ctrl,ClientManager clientManager)
  {
    super(clientManager);
    
    this.ctrl=ctrl;
    if (this.ctrl != null)
      init(ctrl.getTask());
    else  
      init(null);
  }


  protected RunTimeEvent(Control ctrl,int lineInTable,ClientManager clientManager)
  {
    this(ctrl, clientManager);
    this.lineInTable=lineInTable;
  }


  /**
   * Copies every runtime field except inForceDel, so the new event starts with it false.
   */
  protected RunTimeEvent(Event evt,RunTimeEvent rtEvt)
  {
    super(evt);
    taskId      = rtEvt.taskId;
    task        = rtEvt.task;
    ctrl        = rtEvt.ctrl;
    numberWnd   = rtEvt.numberWnd;
    lineInTable = rtEvt.lineInTable;
    reversibleExit = rtEvt.reversibleExit;
    argList     = rtEvt.argList;
    isImmediate = rtEvt.isImmediate;  
    mprgCreator= rtEvt.mprgCreator;
  }
  
  
  protected void setNonReversibleExit()
  {
    reversibleExit=false;
  }
  

  protected boolean reversibleExit()
  {
    return reversibleExit;
  }


  protected void setMainPrgCreator(Task task)
  {
    this.mprgCreator = task;
  }
    
  
  protected Task getMainPrgCreator()
  {
    return mprgCreator; 
  }


  /**
   * Object.clone makes a field-by-field copy, so task, ctrl and argList are shared with the
   * original. null is returned only if cloning throws.
   */
  protected RunTimeEvent replicate()
  {
    RunTimeEvent event=null;

    try
    {
      event=(RunTimeEvent)this.clone();
    }
    catch(CloneNotSupportedException err){}
      
    return event;
  }  


  protected void setImmediate(boolean isImmediate)
  {
    this.isImmediate=isImmediate;
  }


  protected int getLineInTable()
  {
    return lineInTable;
  }


  protected int getWindow()
  {
    return numberWnd;
  }
  

  /**
   * Resolves the task and caches its id, and clears any main-program creator.
   */
  private void init(Task paramTask)
  {
	if (paramTask == null)
	    task=clientManager.getCurrMGData().getFirstTask();
	else
		task=paramTask;

    taskId=task.getTaskId();
    mprgCreator = null;
  }


  protected boolean isImmediate()
  {
    return isImmediate;
  }


  protected boolean inForceDel()
  {
    return inForceDel;
  }


  protected void setInForceDel()
  {
    inForceDel=true;
  }


  /**
   * Each attribute is written only when its field differs from its unset value ('\0', MIN_VALUE or
   * null). For example, seconds 30 adds seconds="30". The user attribute joins the user event's
   * task id and index with a comma. modifier and keycode appear only for system events that have a
   * keyboard item.
   */
  protected void buildXML(StringBuffer sb)
  {
    char kbdEvt;
    
    sb.append("\n   "+"<"+"event");
      
    if (type != '\0')
      sb.append(" "+"eventtype"+"=\""+type+"\"");  
    
    if (type == EVENT_TYPE_SYSTEM && kbdItm != null)
    {
      kbdEvt=kbdItm.getModifier();
  
      if (kbdEvt == MODIFIER_ALT || kbdEvt == MODIFIER_CTRL || kbdEvt == MODIFIER_SHIFT) //modifier = 'S' or 'C' or 'A'
        sb.append(" "+"modifier"+"=\""+kbdEvt+"\"");
          
      sb.append(" "+"keycode"+"=\""+kbdItm.getKeyCode()+"\""); //code
    }
      
    if (internalEvent != Integer.MIN_VALUE) 
      sb.append(" "+"internalevent"+"=\""+internalEvent+"\"");
      
    if (seconds != Integer.MIN_VALUE) 
      sb.append(" "+"seconds"+"=\""+seconds+"\"");
      
    if (exp != null)  
      sb.append(" "+"exp"+"=\""+exp.getId()+"\"");
      
    if (forceExit != '\0')  
      sb.append(" "+"force_exit"+"=\""+forceExit+"\"");
       
    if (userEvt != null) 
      sb.append(" "+"user"+"=\""+userEvtTaskId+","+userEvtIdx+"\"");
         
    sb.append("/>");
  }  
}
