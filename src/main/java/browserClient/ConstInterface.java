/*
 * Defines the client's shared constants: XML tag and attribute names, one-character codes for
 * operations, modes, control, data, event and command types, break-level codes with their display
 * labels, and numeric key codes. The interface declares no methods. Every field is implicitly
 * public, static and final, so a class that implements it can use the names unqualified. Each
 * value is a compile-time constant that Java copies into every class reading it, so changing a
 * value means recompiling those classes too. The same letters recur across groups, so a char code
 * is distinct only within its own group and should never be compared against a constant from
 * another group.
 */
package browserClient;

public interface ConstInterface
{
  // repeated tags and attribures used all over the code
  public final static String TAG_TERM = "/>";
  /**
   * Together with TAG_CLOSE this brackets a start tag, while TAG_TERM above closes an empty
   * element, so an element with no content is TAG_OPEN, the name, its attributes and then
   * TAG_TERM.
   */
  public final static String TAG_OPEN = "<";
  public final static String TAG_CLOSE = ">";
  public final static String STR_EMPTY = "";
  public final static String STR_SPACE = " ";
  public final static String STR_COMMA = ",";
  public final static String STR_QUOTE = "\"";
  public final static String STR_EQUIV = "=";
  public final static String STR_1 = "1";
  public final static String STR_0 = "0";
  /**
   * This holds a single backslash character; the Java literal needs two because a backslash begins
   * an escape sequence.
   */
  public final static String BK_SLASH = "\\";
  /**
   * Bound to STR_QUOTE, so attribute values are delimited by a double quote, and editing STR_QUOTE
   * changes this delimiter and MG_TAG_OPEN together.
   */
  public final static String XML_ATTR_DELIM = STR_QUOTE;

  /**
   * A three-character separator; if it is ever given to String.split it is read as a regular
   * expression, where '+' is a quantifier meaning one or more '#' followed by '%', so a literal
   * match needs Pattern.quote or indexOf.
   */
  public final static String NAMES_SEPARATOR="#+%";
  /********** HTML specific ***************/
  public final static String HTML_BACKSLASH="&#092;";
  public final static String HTML_COMMA="&#044;";
  public final static String HTML_HYPHEN="&#045;";
  /*******************************************/
  public final static char STR_2_HTML=((char)(1));
  public final static char SEQ_2_HTML=((char)(2));
  public final static char HTML_2_STR=((char)(3));
  public final static char HTML_2_SEQ=((char)(4));

  /**
   * A char rather than a String, so it must be compared with == against a char such as one taken
   * with charAt, not with equals against a String.
   */
  public final static char XML_ZIP_NO_SCRAMBLE_FLAG = ';'; 

  //XML TAGs
  public final static String MG_TAG_XML = "xml";
  /**
   * XML names are case-sensitive, so these lower-case tag names must match the parsed or written
   * text exactly.
   */
  public final static String MG_TAG_CONTEXT = "context";
  public final static String MG_TAG_HTTPREQ = "httpreq";
  public final static String MG_TAG_PROTOCOL = "protocol";
  public final static String MG_TAG_ENV = "env";
  public final static String MG_TAG_COMMAND = "command";
  public final static String MG_TAG_COLORTABLE = "colortable";
  public final static String MG_TAG_HELPTABLE = "helptable";
  public final static String MG_TAG_COMPMAINPRG = "compmainprg";
  public final static String MG_TAG_TASK = "task";
  public final static String MG_TAG_PROP = "prop";
  public final static String MG_TAG_EXPTABLE = "exptable";
  public final static String MG_TAG_EXP = "exp";
  public final static String MG_TAG_DVHEADER = "dvheader";
  public final static String MG_TAG_FLDH = "fldh";
  public final static String MG_TAG_DATAVIEW = "dataview";
  public final static String MG_TAG_REC = "rec";
  /**
   * Several tag names have the same text as attribute names: fld, exp, task, handler, recompute,
   * oper and dataview appear both as MG_TAG_ and MG_ATTR_ constants, so a bare string match cannot
   * tell whether an element or an attribute is meant.
   */
  public final static String MG_TAG_FLD = "fld";
  public final static String MG_TAG_RECOMPUTE = "recompute";
  public final static String MG_TAG_CONTROL = "control";
  public final static String MG_TAG_HANDLER = "handler";
  public final static String MG_TAG_FORM = "form";
  public final static String MG_TAG_EVENTHANDLERS = "eventhandlers";
  public final static String MG_TAG_EVENT = "event";
  public final static String MG_TAG_OPER = "oper";
  public final static String MG_TAG_HELPITEM = "helpitem";
  public final static String MG_TAG_KBDMAP = "kbdmap";
  public final static String MG_TAG_KBDITM = "kbditm";
  public final static String MG_TAG_USER_EVENTS = "userevents";
  public final static String MG_TAG_EVENTS_QUEUE = "eventsqueue";
  public final static String MG_TAG_DC_VALS = "dc_vals";
  public final static String MG_TAG_FLWMTR_CONFIG = "flwmtr_config";
  public final static String MG_TAG_FLWMTR_MSG = "flwmtr_msg";
  /**
   * Unlike its two neighbours, this tag's text has no flwmtr_ prefix; the element name is just
   * act.
   */
  public final static String MG_TAG_FLWMTR_ACT = "act";

  //XML ATTRIBUTES
  public final static String MG_ATTR_ID = "id";
  /**
   * Built only from constants, this reads <xml id="MGDATA"> and is itself a constant expression,
   * so its value is fixed at compile time.
   */
  public final static String MG_TAG_OPEN= TAG_OPEN + MG_TAG_XML + STR_SPACE + MG_ATTR_ID + STR_EQUIV + STR_QUOTE + "MGDATA" + STR_QUOTE + TAG_CLOSE;

  public final static String MG_ATTR_COUNTER = "counter";
  public final static String MG_ATTR_VALUE = "val";
  public final static String MG_ATTR_TYPE = "type";
  public final static String MG_ATTR_TASKID = "taskid";
  public final static String MG_ATTR_HANDLER = "handler";
  public final static String MG_ATTR_OBJECT = "object";
  public final static String MG_ATTR_RECOMPUTE = "recompute";
  public final static String MG_ATTR_MESSAGE = "message";
  public final static String MG_ATTR_HTML = "html";
  public final static String MG_ATTR_ARGLIST = "arglist";
  public final static String MG_ATTR_EXP = "exp";
  public final static String MG_ATTR_EXTRA = "extra";
  public final static String MG_ATTR_FIRSTPOS = "firstpos";
  public final static String MG_ATTR_LASTPOS = "lastpos";
  public final static String MG_ATTR_VIRTUAL = "virtual";
  public final static String MG_ATTR_PARAM = "param";
  public final static String MG_ATTR_PARAMS = "params";
  public final static String MG_ATTR_PAR_ATTRS = "attr";
  public final static String MG_ATTR_VIR_AS_REAL = "vir_as_real";
  public final static String MG_ATTR_LNK_CREATE = "link_create";
  public final static String MG_ATTR_LENGTH = "length";
  public final static String MG_ATTR_RANGE = "range";
  public final static String MG_ATTR_NULLVALUE = "nullvalue";
  public final static String MG_ATTR_NULLDISPLAY = "nulldisplay";
  public final static String MG_ATTR_NULLDEFAULT = "nulldefault";
  public final static String MG_ATTR_NULLALLOWED = "nullallowed";
  public final static String MG_ATTR_DB_MODIFIABLE = "db_modifiable";
  public final static String MG_ATTR_DEFAULTVALUE = "defaultvalue";
  public final static String MG_ATTR_INIT = "init";
  public final static String MG_ATTR_CURRPOS = "currpos";
  public final static String MG_ATTR_POS = "pos";
  public final static String MG_ATTR_OLDPOS = "oldpos";
  public final static String MG_ATTR_MODE = "mode";
  /**
   * The text is recompute_by, which is different from MG_ATTR_COMPUTE_BY's compute_by further
   * down, so the two attributes are not interchangeable.
   */
  public final static String MG_ATTR_RECOMPUTEBY = "recompute_by";
  public final static String MG_ATTR_DITIDX = "ditidx";
  public final static String MG_ATTR_NAME = "name";
  public final static String MG_ATTR_HANDLEDBY = "handledby";
  /**
   * This has the same text as MG_ATTR_TRANS_LEVEL; an XML element can carry only one attribute of
   * a given name, so both meanings can never appear on the same element.
   */
  public final static String MG_ATTR_LEVEL = "level";
  public final static String MG_ATTR_SECONDS = "seconds";
  public final static String MG_ATTR_SCOPE = "scope";
  public final static String MG_ATTR_RETURN = "return";
  public final static String MG_ATTR_PROPAGATE = "propagate";
  public final static String MG_ATTR_ENABLED = "enabled";
  public final static String MG_ATTR_FLD = "fld";
  public final static String MG_ATTR_FIELDID = "fieldid";
  public final static String MG_ATTR_MAGICEVENT = "magicevent";
  public final static String MG_ATTR_FOCUSLIST = "focuslist";
  public final static String MG_ATTR_TEXT = "text";
  public final static String MG_ATTR_EVENTVALUE = "eventvalue";
  public final static String MG_ATTR_EVENTTYPE = "eventtype";
  public final static String MG_ATTR_HOW = "how";
  public final static String MG_ATTR_UNDO = "undo";
  public final static String MG_ATTR_CND = "cnd";
  public final static String MG_ATTR_ACTIONID = "actionid";
  public final static String MG_ATTR_KEYCODE = "keycode";
  public final static String MG_ATTR_MODIFIER = "modifier";
  public final static String MG_ATTR_STATES = "states";
  public final static String MG_ATTR_CURR_REC = "curr_rec";
  public final static String MG_ATTR_SIZE = "size";
  public final static String MG_ATTR_PICTURE = "picture";
  public final static String MG_ATTR_REPEATABLE = "repeatable";
  public final static String MG_ATTR_FIELD = "field";
  public final static String MG_ATTR_IDX = "idx";
  public final static String MG_ATTR_URL = "url";
  public final static String MG_ATTR_DATEMODE = "datemode";
  public final static String MG_ATTR_THOUSANDS = "thousands";
  public final static String MG_ATTR_DECIMAL = "decimal";
  public final static String MG_ATTR_DATE = "date";
  public final static String MG_ATTR_TIME = "time";
  public final static String MG_ATTR_MODAL = "modal";
  public final static String MG_ATTR_TASK = "task";
  public final static String MG_ATTR_INTERNALEVENT = "internalevent";
  public final static String MG_ATTR_VARIABLE = "variable";
  public final static String MG_ATTR_HANDLERID = "handlerid";
  public final static String MG_ATTR_CENTURY = "century";
  public final static String MG_ATTR_DATATYPE = "datatype";
  public final static String MG_ATTR_INCLUDE_FIRST = "include_first";
  public final static String MG_ATTR_INCLUDE_LAST = "include_last";
  public final static String MG_ATTR_INSERT_AT = "insert_at";
  public final static String MG_ATTR_FRAME = "frame";
  public final static String MG_ATTR_FRAME_EXP = "frameexp";
  public final static String MG_ATTR_PICLEN = "piclen";
  public final static String MG_ATTR_SRCTASK = "srctask";
  public final static String MG_ATTR_INVALIDATE = "invalidate";
  public final static String MG_ATTR_RMPOS = "rmpos";
  public final static String MG_ATTR_DISPLAY = "display";
  public final static String MG_ATTR_SUBTYPE = "subtype";
  public final static String MG_ATTR_ADD_AFTER = "add_after";
  public final static String MG_ATTR_TOP_REC_ID = "top_rec_id";
  public final static String MG_ATTR_LOW_ID = "low_id";
  public final static String MG_ATTR_OWNER = "owner";
  /**
   * Some attribute names here and below (updateInQuery, createInModify, nullArithmetic, nullFlags,
   * nextOperIdx) use capitals; because XML names are case-sensitive, those capitals must be kept
   * exactly.
   */
  public final static String MG_ATTR_UPD_IN_QUERY = "updateInQuery";
  public final static String MG_ATTR_CRE_IN_MODIFY = "createInModify";
  public final static String MG_ATTR_IDLETIME = "idletime";
  public final static String MG_ATTR_VER = "ver";
  public final static String MG_ATTR_SUBVER = "subver";
  public final static String MG_ATTR_WAIT = "wait";
  public final static String MG_ATTR_CTL_IDX = "ctl_idx";
  public final static String MG_ATTR_MAINPRG = "mainprg";
  public final static String MG_ATTR_USER = "user";
  public final static String MG_ATTR_FORCE_EXIT = "force_exit";
  public final static String MG_ATTR_VAR_NAME = "var_name";
  public final static String MG_ATTR_TABLE_NAME = "table_name";
  public final static String MG_ATTR_CALLINGTASK = "callingtask";
  public final static String MG_ATTR_FLAGS = "flags";
  public final static String MG_ATTR_LNKEXP = "link_exp";
  /**
   * The constant's name differs from its text: the attribute written and read is the four letters
   * modi.
   */
  public final static String MG_ATTR_MODIFIED = "modi";
  public final static String MG_ATTR_OPER = "oper";
  public final static String MG_ATTR_REFRESHON = "refreshon";
  public final static String MG_ATTR_TASKMODE = "taskmode";
  public final static String MG_ATTR_TASKLEVEL = "tasklevel";
  public final static String MG_ATTR_TRANS_CLEARED = "trans_cleared";
  public final static String MG_ATTR_TRANS_STAT = "trans_stat";
  public final static String MG_ATTR_ACK = "ack";
  public final static String MG_ATTR_COMPUTE_BY = "compute_by";
  public final static String MG_ATTR_CHUNK_SIZE = "chunk_size";
  public final static String MG_ATTR_HAS_MAIN_TBL = "has_main_tbl";
  public final static String MG_ATTR_SERVER_ID = "serverid";
  public final static String MG_ATTR_OPER_IDX = "operidx";
  public final static String MG_ATTR_EXP_IDX = "expidx";
  public final static String MG_ATTR_EXP_TYPE = "exptype";
  public final static String MG_ATTR_NULL = "null";
  /**
   * The names null and nulls are separate attributes; a prefix match on null would also match
   * nulls.
   */
  public final static String MG_ATTR_NULLS = "nulls";
  public final static String MG_ATTR_DATA_CTRL = "data_ctrl";
  public final static String MG_ATTR_DC_REFS  = "dc_refs";
  public final static String MG_ATTR_LINKED  = "linked";
  public final static String MG_ATTR_DISP  = "disp";
  public final static String MG_ATTR_REMOVE  = "remove";
  public final static String MG_ATTR_DVPOS  = "dvpos";
  public final static String MG_ATTR_SIGNIFICANT_NUM_SIZE = "significant_num_size";
  public final static String MG_ATTR_DEBUG_MODE = "debug";
  public final static String MG_ATTR_ENCODING = "encoding";
  public final static String MG_ATTR_SYSTEM = "system";
  public final static String MG_ATTR_RECOVERY = "recovery";
  public final static String MG_ATTR_REVERSIBLE = "reversible";
  public final static String MG_ATTR_OLDID = "oldid";
  public final static String MG_ATTR_NEWID = "newid";
  public final static String MG_ATTR_NULL_ARITHMETIC = "nullArithmetic";
  public final static String MG_ATTR_MPRG_SOURCE = "mprg_source";
  public final static String MG_ATTR_INVOKER_ID = "invokerid";
  /**
   * Same text as MG_ATTR_LEVEL, so both constants refer to one attribute name.
   */
  public final static String MG_ATTR_TRANS_LEVEL = "level";
  public final static String MG_ATTR_TOP = "top";
  public final static String MG_ATTR_LEFT = "left";
  public final static String MG_ATTR_HEIGHT = "height";
  public final static String MG_ATTR_WIDTH = "width";
  public final static String MG_ATTR_LEN = "len";
  public final static String MG_ATTR_SCAN = "scan";
  public final static String MG_ATTR_ENCRYPT = "encrypt";
  public final static String MG_ATTR_STANDALONE = "standalone";
  public final static String MG_ATTR_DESC = "desc";
  public final static String MG_ATTR_OVERLAY = "overlayid";
  public final static String MG_ATTR_TASKFLW = "taskflw";
  public final static String MG_ATTR_DATAVIEW = "dataview";
  public final static String MG_ATTR_RECOMP = "recomp";
  public final static String MG_ATTR_FLWOP = "flwop";
  public final static String MG_ATTR_START = "start";
  public final static String MG_ATTR_END = "end";
  public final static String MG_ATTR_INFO = "info";
  public final static String MG_ATTR_SUBFORM_TASK = "subform_task";
  public final static String MG_ATTR_TO_HTML = "to_html";
  public final static String MG_ATTR_KEY = "key";
  public final static String MG_ATTR_NULL_FLAGS = "nullFlags";
  public final static String MG_ATTR_NEXTOPERIDX = "nextOperIdx";

  /**
   * A newline and three spaces come before '<', so each tag written with this prefix starts on its
   * own indented line.
   */
  public final static String START_TAG = "\n   <";

  // Types of oper, cmd, etc
  public final static int MG_OPER_VERIFY = 2;
  /**
   * The operation numbers are 2, 5 through 9, 14, 98 and 99, and all of them are distinct, so they
   * can serve as switch labels together.
   */
  public final static int MG_OPER_BLOCK = 5;
  /**
   * Written in hex, 0x62 is 98, one below MG_OPER_SERVER.
   */
  public final static int MG_OPER_ELSE = 0x62;
  public final static int MG_OPER_ENDBLOCK = 6;
  public final static int MG_OPER_CALL = 7;
  public final static int MG_OPER_EVALUATE = 8;
  public final static int MG_OPER_UPDATE = 9;
  public final static int MG_OPER_RAISE_EVENT = 14;
  public final static int MG_OPER_SERVER = 99;

  /**
   * These two sit at the extremes of the int range, so no other int is lower than the first or
   * higher than the second, and a real record position can never equal them.
   */
  public final static int MG_DATAVIEW_FIRST_RECORD = Integer.MIN_VALUE;
  public final static int MG_DATAVIEW_LAST_RECORD = Integer.MAX_VALUE;

  /**
   * Lower-case letters, unlike the upper-case task modes; OP_NONE, TASK_MODE_NONE, MODIFIER_NONE
   * and TASK_LEVEL_NONE are all the same space character.
   */
  public final static char OP_UPDATE = 'u';
  public final static char OP_INSERT = 'i';
  public final static char OP_DELETE = 'd';
  public final static char OP_NONE = ' ';

  /**
   * Letters do not always follow the constant's initial (query is 'E'), so code must compare
   * against the constant itself rather than a letter taken from the name.
   */
  public final static char TASK_MODE_QUERY = 'E';
  public final static char TASK_MODE_MODIFY = 'M';
  public final static char TASK_MODE_CREATE = 'C';
  public final static char TASK_MODE_DELETE = 'D';
  public final static char TASK_MODE_NONE = ' ';

  /**
   * The five TRANS_ letters here and below are B, C, O, P and T, and all are different from one
   * another.
   */
  public final static char TRANS_BEGIN = 'B';
  public final static char TRANS_COMMIT = 'C';

  public final static char CTRL_TYPE_BUTTON = 'B';
  public final static char CTRL_TYPE_CHECKBOX = 'C';
  public final static char CTRL_TYPE_RADIO = 'R';
  public final static char CTRL_TYPE_SELECT = 'S';
  public final static char CTRL_TYPE_TEXT = 'T';
  /**
   * The eleven control-type letters are all distinct, but several are not the initial of their
   * name: table is 'A', subform 'F', iframe 'M' and opaque 'O'.
   */
  public final static char CTRL_TYPE_TABLE = 'A';
  public final static char CTRL_TYPE_IMAGE = 'I';
  public final static char CTRL_TYPE_HYPERTEXT = 'H';
  public final static char CTRL_TYPE_SUBFORM = 'F';
  public final static char CTRL_TYPE_IFRAME = 'M';
  public final static char CTRL_TYPE_OPAQUE = 'O';

  /**
   * The seven data-type letters are distinct; logical uses 'B' and blob uses 'O', not their
   * initials.
   */
  public final static char DATA_TYPE_ALPHA = 'A';
  public final static char DATA_TYPE_NUMERIC = 'N';
  public final static char DATA_TYPE_DATE = 'D';
  public final static char DATA_TYPE_TIME = 'T';
  public final static char DATA_TYPE_LOGICAL = 'B';
  public final static char DATA_TYPE_MEMO = 'M';
  public final static char DATA_TYPE_BLOB = 'O';

  /**
   * The six event-type letters are distinct, and this group's 'none' is 'N' rather than the space
   * used by other NONE codes.
   */
  public final static char EVENT_TYPE_SYSTEM = 'S';
  public final static char EVENT_TYPE_INTERNAL = 'I';
  public final static char EVENT_TYPE_TIMER = 'T';
  public final static char EVENT_TYPE_EXPRESSION = 'E';
  public final static char EVENT_TYPE_USER = 'U';
  public final static char EVENT_TYPE_NONE = 'N';

  // Commands
  public final static char CMD_TYPE_EVENT = 'E';
  /**
   * The twelve command letters, including CMD_TYPE_EVENT above, are all distinct; evaluate is 'L',
   * execute-operation 'X', result 'S' and open-URL 'P'.
   */
  public final static char CMD_TYPE_TRANSACTION = 'T';
  public final static char CMD_TYPE_UNLOAD = 'U';
  public final static char CMD_TYPE_RECOMPUTE = 'R';
  public final static char CMD_TYPE_EXECOPER = 'X';
  public final static char CMD_TYPE_EVALUATE = 'L';
  public final static char CMD_TYPE_I_AM_ALIVE = 'I';
  public final static char CMD_TYPE_VERIFY = 'V';
  public final static char CMD_TYPE_OPEN_WINDOW = 'O';
  public final static char CMD_TYPE_ABORT = 'A';
  public final static char CMD_TYPE_RESULT = 'S';
  public final static char CMD_TYPE_OPENURL = 'P';

  /**
   * Each code names a single modifier key, and this group has no code for a combination such as
   * Ctrl with Shift.
   */
  public final static char MODIFIER_ALT = 'A';
  public final static char MODIFIER_CTRL = 'C';
  public final static char MODIFIER_SHIFT = 'S';
  public final static char MODIFIER_NONE = ' ';

  /**
   * The letters T, R and C match the first letters of the task, record and control break-level
   * codes below.
   */
  public final static char TASK_LEVEL_NONE = ' ';
  public final static char TASK_LEVEL_TASK = 'T';
  public final static char TASK_LEVEL_RECORD = 'R';
  public final static char TASK_LEVEL_CONTROL = 'C';

  // Break Levels
  public final static String BRK_LEVEL_TASK_PREFIX = "TP";
  /**
   * Each break-level code is two letters: the first is T, R, C or H, and the second picks the kind
   * within that first letter; all fourteen codes are distinct.
   */
  public final static String BRK_LEVEL_TASK_SUFFIX = "TS";
  public final static String BRK_LEVEL_REC_PREFIX = "RP";
  public final static String BRK_LEVEL_REC_MAIN = "RM";
  public final static String BRK_LEVEL_REC_SUFFIX = "RS";
  public final static String BRK_LEVEL_CTRL_PREFIX = "CP";
  public final static String BRK_LEVEL_CTRL_SUFFIX = "CS";
  public final static String BRK_LEVEL_CTRL_VERIFICATION = "CV";
  public final static String BRK_LEVEL_HANDLER_INTERNAL = "HI";
  public final static String BRK_LEVEL_HANDLER_SYSTEM = "HS";
  public final static String BRK_LEVEL_HANDLER_TIMER = "HT";
  public final static String BRK_LEVEL_HANDLER_EXPRESSION = "HE";
  public final static String BRK_LEVEL_HANDLER_ERROR = "HR";
  public final static String BRK_LEVEL_HANDLER_USER = "HU";

  /**
   * Every display label ends in a space, so appending text gives, for example, "Task Prefix " plus
   * "Main" as "Task Prefix Main" with no extra separator needed.
   */
  public final static String BRK_LEVEL_TASK_PREFIX_FM = "Task Prefix ";
  public final static String BRK_LEVEL_TASK_SUFFIX_FM = "Task Suffix ";
  public final static String BRK_LEVEL_REC_PREFIX_FM = "Record Prefix ";
  public final static String BRK_LEVEL_REC_SUFFIX_FM = "Record Suffix ";
  public final static String BRK_LEVEL_CTRL_PREFIX_FM = "Control Prefix ";
  public final static String BRK_LEVEL_CTRL_SUFFIX_FM = "Control Suffix ";
  public final static String BRK_LEVEL_CTRL_VERIFICATION_FM = "Control Verification ";
  public final static String BRK_LEVEL_HANDLER_INTERNAL_FM = "Handler Internal ";
  public final static String BRK_LEVEL_HANDLER_SYSTEM_FM = "Handler System ";
  public final static String BRK_LEVEL_HANDLER_TIMER_FM = "Handler Timer ";
  public final static String BRK_LEVEL_HANDLER_EXPRESSION_FM = "Handler Expression ";
  public final static String BRK_LEVEL_HANDLER_ERROR_FM = "Handler Error ";
  public final static String BRK_LEVEL_HANDLER_USER_FM = "Handler User ";

  /**
   * The four refresh letters are distinct, with 'N' meaning none.
   */
  public final static char TASK_REFRESH_FORM = 'F';
  public final static char TASK_REFRESH_TABLE = 'T';
  public final static char TASK_REFRESH_CURR_REC = 'C';
  public final static char TASK_REFRESH_NONE = 'N';

  public final static char TRANS_NONE = 'O';
  public final static char TRANS_RECORD_PREFIX = 'P';
  public final static char TRANS_TASK_PREFIX = 'T';

  /**
   * 'P' means page among move units but previous among move directions, so a unit and a direction
   * must never be compared with each other.
   */
  public final static char MOVE_UNIT_TABLE = 'T';
  public final static char MOVE_UNIT_PAGE = 'P';
  public final static char MOVE_UNIT_ROW = 'R';

  public final static char MOVE_DIRECTION_BEGIN = 'B';
  public final static char MOVE_DIRECTION_PREV = 'P';
  public final static char MOVE_DIRECTION_NEXT = 'N';
  public final static char MOVE_DIRECTION_END = 'E';

  /**
   * These are one-letter Strings, not chars, so they must be compared with equals, and never
   * against a char value.
   */
  public final static String END_COND_EVAL_BEFORE = "B";
  public final static String END_COND_EVAL_AFTER = "A";
  public final static String END_COND_EVAL_IMMIDIATE = "I";

  // Open Window State
  public final static char OPENWIN_STATE_NONE = 'N';
  /**
   * The three window states are distinct letters, with 'N' meaning none.
   */
  public final static char OPENWIN_STATE_INPROCESS = 'I';
  public final static char OPENWIN_STATE_OVER = 'O';

  /**
   * Ends with an underscore, so appending text yields a name such as MG_THREAD_ followed by that
   * text.
   */
  public final static String MG_THREAD = "MG_THREAD_";

  // Event Arguments
  public final static char ARG_TYPE_FIELD = 'F';
  /**
   * The three argument kinds are distinct letters.
   */
  public final static char ARG_TYPE_EXP = 'E';
  public final static char ARG_TYPE_VALUE = 'V';
  /**
   * The version pair is 9 and 12, with the sub-version held separately from the main number.
   */
  public final static int CLIENT_VER = 9;
  public final static int CLIENT_SUB_VER = 12;
  
  // Null arithmetic
  public final static char NULL_ARITH_NULLIFY = 'N';
  /**
   * The two null-arithmetic letters are distinct.
   */
  public final static char NULL_ARITH_USE_DEF = 'U';

  // StyleProp
  public final static int STYLE_PROP_TOP=1;
  /**
   * The four sides are numbered 1 to 4 in the order top, bottom, left, right, so 0 matches none of
   * them.
   */
  public final static int STYLE_PROP_BOTTOM=2;
  public final static int STYLE_PROP_LEFT=3;
  public final static int STYLE_PROP_RIGHT=4;

  /**
   * The three style states are distinct; mouse-down uses 'W', not its initial.
   */
  public final static char STYLE_CSS_DEFAULT='D';
  public final static char STYLE_CSS_MOUSE_OVER='O';
  public final static char STYLE_CSS_MOUSE_DOWN='W';
  
  // Key Code
  public final static int KEY_DOWN = 40;
  /**
   * The codes 33 through 40 form one contiguous block: page up, page down, end and home (33 to
   * 36), then left, up, right and down (37 to 40).
   */
  public final static int KEY_RIGHT = 39;
  public final static int KEY_UP = 38;
  public final static int KEY_LEFT = 37;
  public final static int KEY_HOME = 36;
  public final static int KEY_END = 35;
  public final static int KEY_PG_DOWN = 34;
  public final static int KEY_PG_UP = 33;
  public final static int KEY_SPACE = 32;
  /**
   * 0x7B is 123 and F1's 0x70 is 112, so function key n has code 111 plus n; for example, F5 is
   * 116.
   */
  public final static int KEY_F12 = 0x7B;
  public final static int KEY_F1 = 0X70;
  /**
   * 0X39 is 57 and KEY_0's 0X30 is 48, so digit d has code 48 plus d, the same as the ASCII code
   * of that digit character.
   */
  public final static int KEY_9 = 0X39;
  public final static int KEY_0 = 0X30;
  /**
   * 0X5A is 90 and KEY_A's 0X41 is 65, so the 26 letters run from 65 to 90, the ASCII codes of the
   * upper-case letters.
   */
  public final static int KEY_Z = 0X5A;
  public final static int KEY_A = 0X41;
  /**
   * 0X2E is 46 and KEY_INSERT's 0X2D is 45; the upper-case 0X prefix means the same as 0x.
   */
  public final static int KEY_DELETE = 0X2E;
  public final static int KEY_INSERT = 0X2D;
  public final static int KEY_BACK = 8;
  public final static int KEY_TAB = 9;
  public final static int KEY_RETURN = 13;
  public final static int KEY_ESC = 27;
  public final static int KEY_CAPS_LOCK = 20;

  // unload task state
  public final static char UNLOAD_STATE_NONE = 'N';
  /**
   * The three unload states are distinct letters, with 'N' meaning none.
   */
  public final static char UNLOAD_STATE_PENDING = 'P';
  public final static char UNLOAD_STATE_INPROCESS = 'I';

  /**
   * A plain int zero; like every field here it is a compile-time constant inlined into its
   * readers.
   */
  public final static int TOP_LEVEL_CONTAINER = 0;

}
