/*
 * Defines the expression vocabulary: single-character storage attribute codes and the integer
 * codes that identify each operator or function. ExpressionDict uses the operator codes as array
 * indexes and stores the attribute chars in each descriptor, so these values and that table must
 * stay in step. The codes rise in groups with gaps between them, and only the numeric value, not
 * the position in the source, decides where an operator's descriptor sits.
 */
package browserClient;

/**
 * As interface fields, all of these are implicitly public, static and final compile-time
 * constants. Classes that use them hold the values inlined, so changing one requires recompiling
 * those classes.
 */
public interface ExpressionInterface {

	int EXP_OPER_LEN = 2;

	/**
	 * STORAGE_ATTR_NONE is a space character. ExpressionDict gives it to entries whose result
	 * attribute is not fixed in the table.
	 */
	char STORAGE_ATTR_NONE = ' ';
	char STORAGE_ATTR_ALPHA = 'A';
	char STORAGE_ATTR_NUMERIC = 'N';
	char STORAGE_ATTR_BOOLEAN = 'B';
	char STORAGE_ATTR_LOGICAL = 'L';
	char STORAGE_ATTR_DATE = 'D';
	char STORAGE_ATTR_TIME = 'T';
	char STORAGE_ATTR_BLOB = 'O';

	/*
	 * basics
	 */
	int EXP_OP_NONE = 0;
	/**
	 * Codes are not contiguous: 47, 55 to 60, 63 to 65 and 67 are skipped before EXP_OP_PWR, and
	 * larger gaps follow. ExpressionDict slots at skipped numbers stay null.
	 */
	int EXP_OP_V = 1;
	int EXP_OP_VAR = 2;
	int EXP_OP_A = 3;
	int EXP_OP_H = 4;
	int EXP_OP_N = 5;
	int EXP_OP_D = 6;
	int EXP_OP_T = 7;
	int EXP_OP_L = 8;
	int EXP_OP_F = 9;
	int EXP_OP_K = 10;
	int EXP_OP_P = 11;
	int EXP_OP_M = 12;
	int EXP_OP_ACT = 13;
	int EXP_OP_KBD = 14;

	/*
	 * numerics
	 */
	int EXP_OP_ADD = 15;
	int EXP_OP_SUB = 16;
	int EXP_OP_MUL = 17;
	int EXP_OP_DIV = 18;
	int EXP_OP_MOD = 19;
	int EXP_OP_NEG = 20;
	int EXP_OP_FIX = 21;
	int EXP_OP_ROUND = 22;

	/*
	 * operations as binary boolean
	 */
	int EXP_OP_EQ = 23;
	int EXP_OP_NE = 24;
	/**
	 * LE (25) comes before LT (26), and GE (27) before GT (28). This is the reverse of the order
	 * in which ExpressionDict writes them, which is harmless because placement goes by value.
	 */
	int EXP_OP_LE = 25;
	int EXP_OP_LT = 26;
	int EXP_OP_GE = 27;
	int EXP_OP_GT = 28;

	/*
	 * logical
	 */
	int EXP_OP_NOT = 29;
	/**
	 * OR (30) has a lower code than AND (31), and ExpressionDict also gives OR the lower
	 * precedence.
	 */
	int EXP_OP_OR = 30;
	int EXP_OP_AND = 31;

	/*
	 * conditional
	 */
	int EXP_OP_IF = 32;

	/*
	 * rtf string operators
	 */
	int EXP_OP_LEN = 33;
	int EXP_OP_CON = 34;
	int EXP_OP_MID = 35;
	int EXP_OP_LEFT = 36;
	int EXP_OP_RIGHT = 37;
	int EXP_OP_FILL = 38;
	int EXP_OP_INSTR = 39;
	int EXP_OP_TRIM = 40;
	int EXP_OP_LTRIM = 41;
	int EXP_OP_RTRIM = 42;
	int EXP_OP_STR = 43;
	int EXP_OP_VAL = 44;

	/*
	 * status / level
	 */
	int EXP_OP_STAT = 45;
	int EXP_OP_LEVEL = 46;

	/*
	 * variables
	 */
	int EXP_OP_VARPREV = 48;
	int EXP_OP_VARCURR = 49;
	int EXP_OP_VARMOD = 50;
	int EXP_OP_VARINP = 51;
	int EXP_OP_VARNAME = 52;
	int EXP_OP_VIEWMOD = 53;

	/*
	 * environment
	 */
	int EXP_OP_ENV = 54;

	/*
	 * System
	 */
	int EXP_OP_DATE = 61;
	int EXP_OP_TIME = 62;

	int EXP_OP_PROG = 66;

	/*
	 * math
	 */
	int EXP_OP_PWR = 68;
	int EXP_OP_LOG = 69;
	int EXP_OP_EXP = 70;
	int EXP_OP_ABS = 71;
	int EXP_OP_SIN = 72;
	int EXP_OP_COS = 73;
	int EXP_OP_TAN = 74;
	int EXP_OP_ASIN = 75;
	int EXP_OP_ACOS = 76;
	int EXP_OP_ATAN = 77;
	int EXP_OP_RAND = 78;

	/*
	 * min/max
	 */
	int EXP_OP_MIN = 79;
	int EXP_OP_MAX = 80;

	/*
	 * is in list
	 */
	int EXP_OP_RANGE = 81;
	int EXP_OP_REP = 82;
	int EXP_OP_INS = 83;
	int EXP_OP_DEL = 84;
	int EXP_OP_FLIP = 85;
	int EXP_OP_UPPER = 86;
	int EXP_OP_LOWER = 87;
	int EXP_OP_CRC = 88;
	int EXP_OP_CHKDGT = 89;
	int EXP_OP_SOUNDX = 90;

	// hex string conversions
	int EXP_OP_HSTR = 91;
	int EXP_OP_HVAL = 92;

	// chr-asc
	int EXP_OP_CHR = 93;
	int EXP_OP_ASC = 94;

	/*
	 * mstr / mval
	 */
	int EXP_OP_MSTR = 103;
	int EXP_OP_MVAL = 104;

	/*
	 * dstr / dval / tstr / tval
	 */
	int EXP_OP_DSTR = 105;
	int EXP_OP_DVAL = 106;
	int EXP_OP_TSTR = 107;
	int EXP_OP_TVAL = 108;

	/*
	 * day.... etc
	 */
	int EXP_OP_DAY = 109;
	int EXP_OP_MONTH = 110;
	int EXP_OP_YEAR = 111;
	int EXP_OP_DOW = 112;
	int EXP_OP_CDOW = 113;
	int EXP_OP_CMONTH = 114;
	int EXP_OP_NDOW = 115;
	int EXP_OP_NMONTH = 116;
	int EXP_OP_SECOND = 117;
	int EXP_OP_MINUTE = 118;
	int EXP_OP_HOUR = 119;

	int EXP_OP_DELAY = 120;
	int EXP_OP_IDLE = 121;

	// post / get keyboard
	int EXP_OP_KBPUT = 135;
	/**
	 * KBPUT and KBGET, like EVALX and IGNORE, are given no descriptor in ExpressionDict, so
	 * looking them up there yields null.
	 */
	int EXP_OP_KBGET = 136;

	// flow
	int EXP_OP_FLOW = 137;

	// add date / time
	int EXP_OP_ADDDATE = 156;
	int EXP_OP_ADDTIME = 157;

	// owner
	int EXP_OP_OWNER = 158;

	// varible attr
	int EXP_OP_VARATTR = 159;

	// begin of month, year, end of month, year
	int EXP_OP_BOM = 160;
	int EXP_OP_BOY = 161;
	int EXP_OP_EOM = 162;
	int EXP_OP_EOY = 163;

	// variable set
	int EXP_OP_VARSET = 168;

	int EXP_OP_EVALX = 171;

	/*
	 * ignore expression once
	 */
	int EXP_OP_IGNORE = 172;

	/*
	 * null
	 */
	int EXP_OP_NULL = 173;
	int EXP_OP_NULL_A = 174;
	int EXP_OP_NULL_N = 175;
	int EXP_OP_NULL_B = 176;
	int EXP_OP_NULL_D = 177;
	int EXP_OP_NULL_T = 178;
	int EXP_OP_ISNULL = 179;

	/*
	 * tdepth
	 */
	int EXP_OP_TDEPTH = 180;

	/*
	 * screen
	 */
	int EXP_OP_CLICKWX = 189;
	int EXP_OP_CLICKWY = 190;
	int EXP_OP_CLICKCX = 191;
	int EXP_OP_CLICKCY = 192;

	/*
	 * magic ini
	 */
	int EXP_OP_MINMAGIC = 193;
	int EXP_OP_MAXMAGIC = 194;
	int EXP_OP_RESMAGIC = 195;

	/*
	 * file dialog
	 */
	int EXP_OP_FILEDLG = 196;

	/*
	 * control attributes
	 */
	int EXP_OP_CTRL_NAME = 200;
	int EXP_OP_WIN_BOX = 201;

	/*
	 * Lang
	 */
	int EXP_OP_GETLANG = 206;

	/*
	 * isDefault
	 */
	int EXP_OP_ISDEFAULT = 235;

	/*
	 * string token
	 */
	int EXP_OP_STRTOKEN = 237;

	/*
	 * ctrl position + geometry
	 */
	int EXP_OP_CTRL_LEFT = 244;
	int EXP_OP_CTRL_TOP = 245;
	int EXP_OP_CTRL_WIDTH = 248;
	int EXP_OP_CTRL_HEIGHT = 249;

	/*
	 * set cursor
	 */
	int EXP_OP_SETCRSR = 261;

	int EXP_OP_LAST_CTRL_PARK = 264;

	int EXP_OP_WEB_REFERENCE = 267;

	/*
	 * curr row
	 */
	int EXP_OP_CURRROW = 272;

	int EXP_OP_CASE = 273;
	int EXP_OP_LIKE = 275;

	int EXP_OP_CALLJS = 283;
	int EXP_OP_CALLOBJ = 284;

	int EXP_OP_THIS = 290;

	/*
	 * get value of currently edited field
	 */
	int EXP_OP_EDITGET = 304;

	/*
	 * set value of currently edited field
	 */
	int EXP_OP_EDITSET = 305;

	/*
	 * variable picture
	 */
	int EXP_OP_VARPIC = 307;

	/*
	 * curr number
	 */
	int EXP_OP_VARCURRN = 310;

	/*
	 * var index
	 */
	int EXP_OP_VARINDEX = 311;

	int EXP_OP_HAND_CTRL = 312;

	/*
	 * date conversions
	 */
	int EXP_OP_JCDOW = 343;
	int EXP_OP_JMONTH = 344;
	int EXP_OP_JNDOW = 345;
	int EXP_OP_JYEAR = 346;
	int EXP_OP_JGENGO = 347;

	/*
	 * converts
	 */
	int EXP_OP_HAN = 350;
	int EXP_OP_ZEN = 351;
	int EXP_OP_ZENS = 352;
	int EXP_OP_ZKANA = 354;

	int EXP_OP_GOTO_CTRL = 368;

	int EXP_OP_CALLURL = 376;

	/**
	 * The largest code. ExpressionDict sizes its array as this value plus one, so a code above 377
	 * has no slot unless that size expression changes.
	 */
	int EXP_OP_CALLPROGURL = 377;
}
