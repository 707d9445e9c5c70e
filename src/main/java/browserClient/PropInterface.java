package browserClient;

/**
 * This interface identifies all the properties (PROP_TYPE_...)
 * that are supported by the client.
 */

public interface PropInterface
{
	public final static  int  PROP_TYPE_LINES_IN_TABLE =   3;   // show in "GridMemo"
	public final static  int  PROP_TYPE_HYPERLINK      =  14;  // HyperLinkProp.PROP_TYPE_*
  
	public final static  int  PROP_TYPE_TEXT	       =  19;  // like a menu item -- text on an object
 
	public final static  int  PROP_TYPE_LEFT		   =  21;  // Left position      
	public final static  int  PROP_TYPE_TOP		       =  22;  // Top position
	public final static  int  PROP_TYPE_WIDTH		   =  23;  // Width
	public final static  int  PROP_TYPE_HEIGHT		   =  24;  // Height

	public final static  int  PROP_TYPE_TITLE_BAR      =  26;  // show in "Title Bar" or not

	public final static  int  PROP_TYPE_WALLPAPER	   =  42;  // show in "Wallpaper"

	public final static  int  PROP_TYPE_DATA   	       =  43;  // the data that will be shown

 
	public final static  int  PROP_TYPE_LABEL	       =  45;  // label of input/display fields

	public final static  int  PROP_TYPE_NAME	  	   =  46;  // own name

	public final static  int  PROP_TYPE_COLOR		   =  51;  // BG + FG in system colors rgb

	public final static  int  PROP_TYPE_MUST_INPUT	   =  52;  // input is mandatory in input field

	public final static  int  PROP_TYPE_MODIFIABLE	   =  53;  // editable

	public final static  int  PROP_TYPE_HELP_SCR	   =  54;  // HELP_SCR property of a control determines which screen should 
	                                               			   // appear top of the current screen

	public final static  int  PROP_TYPE_TOOLTIP		   =  56;  // hint when entering control
	public final static  int  PROP_TYPE_PROMPT		   =  57;  // prompt in status bar when entering control
	
	public final static  int  PROP_TYPE_SELECT_PROGRAM =  58;  // select program of a control
	public final static  int  PROP_TYPE_SELECT_MODE    =  59;  // select mode of a control

	public final static  int  PROP_TYPE_VISIBLE		   =  61;  // visible
	public final static  int  PROP_TYPE_ENABLED		   =  62;  // enabled

	public final static  int  PROP_TYPE_HORIZONTAL_ALIGNMENT      = 65;    // horizontal alignment of input fields

	public final static  int  PROP_TYPE_MULTILINE                  =71;     // multiline property

	public final static  int  PROP_TYPE_FORMAT                     =82;     // format

	public final static  int  PROP_TYPE_ATTRIBUTE                  =83;     // attribute
	
	public final static  int  PROP_TYPE_PASSWORD                   =85;     // password 
	public final static  int  PROP_TYPE_RETURN_ACTION              =97;     // return action
	public final static  int  PROP_TYPE_RANGE                      =98;     // range of values
	
	public final static  int  PROP_TYPE_PARKABLE                   =147;    // enable "set" (park)

	public final static  int  PROP_TYPE_TASK_MODE                  =197;   // insert, update, delete, query
	public final static  int  PROP_TYPE_END_CONDITION              =198;   // end condition
	public final static  int  PROP_TYPE_EVAL_END_CONDITION         =199;    // evaluation of the end condition

	public final static  int  PROP_TYPE_SELECTION                  =200;    // selection
	public final static  int  PROP_TYPE_ALLOW_MODIFY               =201;    // allow modify
	public final static  int  PROP_TYPE_ALLOW_CREATE               =202;    // allow create
	
	public final static  int  PROP_TYPE_ALLOW_DELETE               =203;    // allow delete
	public final static  int  PROP_TYPE_CONFIRM_UPDATE             =204;    // confirm update
	public final static  int  PROP_TYPE_CONFIRM_CANCEL             =205;    // confirm cancel
	public final static  int  PROP_TYPE_FORCE_SUFFIX               =206;    // force record suffix
	
	public final static  int  PROP_TYPE_TRASACTION_BEGIN           =207;        // transaction begin
	public final static  int  PROP_TYPE_REPEATABLE                 =208;        // repeatable
	
	public final static  int  PROP_TYPE_HIGHLIGHTING               =216;    // highlighting
	public final static  int  PROP_TYPE_SELECTION_ROWS             =217;    // selection rows
	public final static  int  PROP_TYPE_CYCLE_RECORD_MAIN          =226;     // cycle record main
	
	public final static  int  PROP_TYPE_FORCE_DELETE               =233;	   // force delete
	public final static  int  PROP_TYPE_TRIGGER                    =234;	   // trigger type
	
	public final static  int  PROP_TYPE_ROOT_VALUE                 =245;       // root field value
	
	public final static  int  PROP_TYPE_DEFAULT_CLASS				=	261; // class name for normal state
	public final static  int  PROP_TYPE_MOUSEOVER_CLASS				=	262; // class name for mouse over state
	public final static  int  PROP_TYPE_MOUSEDOWN_CLASS				=	263; // class name for mouse down state
	public final static  int  PROP_TYPE_DEFAULT_STYLE				=	264; // style string for normal state 
	public final static  int  PROP_TYPE_MOUSEOVER_STYLE				=	265; // style string for mouse over state 
	public final static  int  PROP_TYPE_MOUSEDOWN_STYLE				=	266; // style string for mouse down state
	
	public final static  int  PROP_TYPE_TAB_IN						=   269;

}
