/*
 * Builds, once at class load, a lookup table that gives each operator code from
 * ExpressionInterface a fixed descriptor. Each descriptor holds the storage attribute of the
 * result, a precedence value, how many arguments the operator lists and how many of them count as
 * evaluated, and a text-handling flag. The static initializer fills the array slot by slot, using
 * each operator constant as the index, so the order of the statements has no effect. Only codes
 * assigned there get a descriptor. Callers read entries straight from the public array, and
 * nothing here checks or computes anything at lookup time.
 */
package browserClient;

/**
 * Holds only static data. No instance is ever created or needed, and every value is set by the
 * static initializer before any other code can read expDesc.
 */
public class ExpressionDict {

	/**
	 * One descriptor per operator. Its fields are public and not final, so any caller holding an
	 * entry can change it, and every later lookup of that code sees the change because entries are
	 * shared.
	 */
	public static class ExpDesc {

		/**
		 * Result attribute, normally one of the STORAGE_ATTR_ chars from ExpressionInterface. The
		 * table also uses the literals '*' and 'H', which no named constant there holds. It uses
		 * STORAGE_ATTR_NONE for entries such as V, IF, MIN, MAX and CASE, which fix no result
		 * attribute in this table.
		 */
		public char Attr_;
		/**
		 * Zero for every function-style entry and non-zero only for infix and prefix operators. It
		 * rises from OR at 1, through AND and NOT at 2, compares at 3, and ADD, SUB, NEG and CON
		 * at 4, to MUL, DIV, MOD and LIKE at 5, and PWR at 6. For a + b * c, MUL at 5 outranks ADD
		 * at 4.
		 */
		public short Prec_;
		/**
		 * Number of arguments the operator lists, from 0 for the constants up to 5 for LIKE. The
		 * negative values are markers rather than counts: CALLJS and CALLOBJ use -1, MIN and MAX
		 * -2, CALLPROGURL -3 and CASE -4. Any loop or arithmetic on this field has to deal with
		 * them first.
		 */
		public short ArgCount_;
		/**
		 * Equals ArgCount_ for every entry except AND and OR (2 listed, 1 evaluated), IF (3
		 * listed, 1 evaluated) and LIKE (5 listed, 2 evaluated). Where ArgCount_ is a negative
		 * marker, this field carries the same marker value.
		 */
		public short ArgEvalCount_;
		public String OperAttr_;
		/**
		 * True for LEN, CON, MID, TRIM and most other string entries, and for several conversions
		 * such as DSTR, DVAL and ENV. False for arithmetic, compares, logic and the date-part
		 * entries. Related pairs split on it: HSTR false with HVAL true, CHR false with ASC true,
		 * MSTR false with MVAL true.
		 */
		public boolean RtfAsAlpha_;

		/**
		 * Takes its values positionally as attr, prec, argCount, argEvalCount, rtfAsAlpha. Every
		 * call below casts each literal to short because Java does not narrow an int constant when
		 * it is passed as a method argument.
		 */
		public ExpDesc(char attr, short prec, short argCount, short argEvalCount, boolean rtfAsAlpha) {
			Attr_ = attr;
			Prec_ = prec;
			ArgCount_ = argCount;
			ArgEvalCount_ = argEvalCount;
			RtfAsAlpha_ = rtfAsAlpha;
		}
	}

	/**
	 * Indexed directly by an EXP_OP_ code. A code the static initializer never assigns, such as 47
	 * or 55 to 60, holds null. A code outside 0 to 377 throws ArrayIndexOutOfBoundsException.
	 */
	public static ExpDesc expDesc[];

	static {
		// Sized from the largest code, EXP_OP_CALLPROGURL at 377, which gives 378 slots. An
		// operator with a larger code would throw here during class initialization, and the class
		// would then fail to load with ExceptionInInitializerError.
		expDesc = new ExpDesc[ExpressionInterface.EXP_OP_CALLPROGURL + 1];

		// constants
		expDesc[ExpressionInterface.EXP_OP_NONE] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NONE, (short) 0, (short) 0, (short) 0, false);
		// Like the zero entry, V carries STORAGE_ATTR_NONE. Every other entry in this group names
		// a concrete attribute, and all of them take no arguments and have precedence 0.
		expDesc[ExpressionInterface.EXP_OP_V] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NONE, (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_VAR] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_A] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_H] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_N] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_D] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_DATE, (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_T] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_TIME, (short) 0, (short) 0, (short) 0, false);
		// L uses STORAGE_ATTR_BOOLEAN ('B'), as does every boolean result in this table.
		expDesc[ExpressionInterface.EXP_OP_L] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_F] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_K] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_P] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_M] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_ACT] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_KBD] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 0, (short) 0, false);

		// add-subtract
		expDesc[ExpressionInterface.EXP_OP_ADD] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 4, (short) 2, (short) 2, false);
		// ADD and SUB take two evaluated arguments at precedence 4. That value is shared with
		// unary NEG and with CON, and ExpDesc has no field that orders operators of equal
		// precedence.
		expDesc[ExpressionInterface.EXP_OP_SUB] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 4, (short) 2, (short) 2, false);

		// multi divide mod
		expDesc[ExpressionInterface.EXP_OP_MUL] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 5, (short) 2, (short) 2, false);
		// Precedence 5 is one step above ADD and SUB, so in a - b / c the DIV entry ranks higher.
		// LIKE also sits at 5.
		expDesc[ExpressionInterface.EXP_OP_DIV] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 5, (short) 2, (short) 2, false);
		expDesc[ExpressionInterface.EXP_OP_MOD] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 5, (short) 2, (short) 2, false);

		// negative
		expDesc[ExpressionInterface.EXP_OP_NEG] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 4, (short) 1, (short) 1, false);

		// fix round
		expDesc[ExpressionInterface.EXP_OP_FIX] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 3, (short) 3, false);
		// FIX and ROUND take three evaluated arguments. Like the other named functions, their
		// precedence stays 0.
		expDesc[ExpressionInterface.EXP_OP_ROUND] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 3, (short) 3, false);

		// binary compares
		expDesc[ExpressionInterface.EXP_OP_EQ] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 3, (short) 2, (short) 2, false);
		// All six compares return STORAGE_ATTR_BOOLEAN, take two evaluated arguments and sit at
		// precedence 3. That places them above AND, NOT and OR but below ADD at 4.
		expDesc[ExpressionInterface.EXP_OP_NE] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 3, (short) 2, (short) 2, false);
		// LT is filled before LE here although its code (26) is higher than LE's (25). Each
		// statement indexes by the constant, so statement order never changes which slot gets
		// which descriptor.
		expDesc[ExpressionInterface.EXP_OP_LT] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 3, (short) 2, (short) 2, false);
		expDesc[ExpressionInterface.EXP_OP_LE] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 3, (short) 2, (short) 2, false);
		expDesc[ExpressionInterface.EXP_OP_GT] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 3, (short) 2, (short) 2, false);
		expDesc[ExpressionInterface.EXP_OP_GE] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 3, (short) 2, (short) 2, false);

		// logical
		expDesc[ExpressionInterface.EXP_OP_NOT] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 2, (short) 1, (short) 1, false);
		// NOT above shares precedence 2 with AND but takes a single argument. AND lists two
		// arguments with an ArgEvalCount_ of 1, and OR below has the same pair.
		expDesc[ExpressionInterface.EXP_OP_AND] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 2, (short) 2, (short) 1, false);
		// OR at precedence 1 is the lowest non-zero value in the table, so in a OR b AND c the AND
		// at 2 ranks higher.
		expDesc[ExpressionInterface.EXP_OP_OR] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 1, (short) 2, (short) 1, false);

		// if
		expDesc[ExpressionInterface.EXP_OP_IF] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NONE, (short) 0, (short) 3, (short) 1, false);

		// rtf text operators

		// length
		expDesc[ExpressionInterface.EXP_OP_LEN] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, true);

		// string op
		expDesc[ExpressionInterface.EXP_OP_CON] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 4, (short) 2, (short) 2, true);
		// CON is the only string entry with non-zero precedence (4, the same as ADD), while the
		// rest are functions at 0. LEN above returns NUMERIC yet has RtfAsAlpha_ set, so the flag
		// is not tied to the result attribute.
		expDesc[ExpressionInterface.EXP_OP_MID] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 3, (short) 3, true);
		expDesc[ExpressionInterface.EXP_OP_LEFT] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 2, (short) 2, true);
		expDesc[ExpressionInterface.EXP_OP_RIGHT] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 2, (short) 2, true);
		expDesc[ExpressionInterface.EXP_OP_FILL] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 2, (short) 2, true);
		expDesc[ExpressionInterface.EXP_OP_INSTR] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 2, (short) 2, true);
		expDesc[ExpressionInterface.EXP_OP_TRIM] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, true);
		expDesc[ExpressionInterface.EXP_OP_LTRIM] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, true);
		expDesc[ExpressionInterface.EXP_OP_RTRIM] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, true);
		expDesc[ExpressionInterface.EXP_OP_STR] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 2, (short) 2, true);
		expDesc[ExpressionInterface.EXP_OP_VAL] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 2, (short) 2, true);

		// other functions
		expDesc[ExpressionInterface.EXP_OP_STAT] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 0, (short) 2, (short) 2, true);
		expDesc[ExpressionInterface.EXP_OP_LEVEL] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, false);

		// variables
		expDesc[ExpressionInterface.EXP_OP_VARPREV] = new ExpDesc('*', (short) 0, (short) 1, (short) 1, false);
		// VARPREV, VARCURR and VARCURRN use the literal '*' as their attribute, as do NULL and
		// EDITGET. No STORAGE_ATTR_ constant has that value.
		expDesc[ExpressionInterface.EXP_OP_VARCURR] = new ExpDesc('*', (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_VARMOD] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_VARINP] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_VARNAME] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_VIEWMOD] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 0, (short) 1, (short) 1, false);

		// ENV, PROG and OWNER use the literal 'H', which no STORAGE_ATTR_ constant in
		// ExpressionInterface holds.
		expDesc[ExpressionInterface.EXP_OP_ENV] = new ExpDesc('H', (short) 0, (short) 1, (short) 1, true);

		// DATE and TIME take no arguments and give the date and time attributes directly.
		expDesc[ExpressionInterface.EXP_OP_DATE] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_DATE, (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_TIME] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_TIME, (short) 0, (short) 0, (short) 0, false);

		expDesc[ExpressionInterface.EXP_OP_PROG] = new ExpDesc('H', (short) 0, (short) 0, (short) 0, false);

		expDesc[ExpressionInterface.EXP_OP_FLOW] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_TDEPTH] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 0, (short) 0, false);

		// The plain NULL entry uses '*'. NULL_A, NULL_N, NULL_B, NULL_D and NULL_T each fix one
		// attribute: ALPHA, NUMERIC, BOOLEAN, DATE and TIME in that order.
		expDesc[ExpressionInterface.EXP_OP_NULL] = new ExpDesc('*', (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_NULL_A] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_NULL_N] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_NULL_B] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_NULL_D] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_DATE, (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_NULL_T] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_TIME, (short) 0, (short) 0, (short) 0, false);

		expDesc[ExpressionInterface.EXP_OP_ISNULL] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 0, (short) 1, (short) 1, false);

		expDesc[ExpressionInterface.EXP_OP_CLICKWX] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_CLICKWY] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_CLICKCX] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_CLICKCY] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 0, (short) 0, false);

		expDesc[ExpressionInterface.EXP_OP_MINMAGIC] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_MAXMAGIC] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_RESMAGIC] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 0, (short) 0, (short) 0, false);

		expDesc[ExpressionInterface.EXP_OP_CTRL_NAME] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 0, (short) 0, true);
		expDesc[ExpressionInterface.EXP_OP_WIN_BOX] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 2, (short) 2, true);

		expDesc[ExpressionInterface.EXP_OP_GETLANG] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 0, (short) 0, false);

		expDesc[ExpressionInterface.EXP_OP_FILEDLG] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 2, (short) 2, true);

		// PWR at precedence 6 is the highest value in the table, so it ranks above MUL at 5. The
		// math functions after it all sit at 0 with one evaluated argument.
		expDesc[ExpressionInterface.EXP_OP_PWR] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 6, (short) 2, (short) 2, false);
		expDesc[ExpressionInterface.EXP_OP_LOG] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_EXP] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_ABS] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_SIN] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_COS] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_TAN] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_ASIN] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_ACOS] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_ATAN] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_RAND] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, false);

		// MIN and MAX use -2 for both counts and STORAGE_ATTR_NONE as the attribute, so the table
		// fixes neither their arity nor their result attribute.
		expDesc[ExpressionInterface.EXP_OP_MIN] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NONE, (short) 0, (short) -2, (short) -2, false);
		expDesc[ExpressionInterface.EXP_OP_MAX] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NONE, (short) 0, (short) -2, (short) -2, false);

		expDesc[ExpressionInterface.EXP_OP_RANGE] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 0, (short) 3, (short) 3, false);
		// REP, and INS below, take four evaluated arguments. That is the most of any entry apart
		// from the five that LIKE lists.
		expDesc[ExpressionInterface.EXP_OP_REP] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 4, (short) 4, true);

		expDesc[ExpressionInterface.EXP_OP_INS] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 4, (short) 4, true);
		expDesc[ExpressionInterface.EXP_OP_DEL] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 3, (short) 3, true);
		expDesc[ExpressionInterface.EXP_OP_FLIP] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, true);
		expDesc[ExpressionInterface.EXP_OP_UPPER] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, true);
		expDesc[ExpressionInterface.EXP_OP_LOWER] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, true);
		expDesc[ExpressionInterface.EXP_OP_CRC] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 2, (short) 2, true);
		expDesc[ExpressionInterface.EXP_OP_CHKDGT] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 2, (short) 2, true);

		expDesc[ExpressionInterface.EXP_OP_SOUNDX] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, true);

		// HSTR has RtfAsAlpha_ false while HVAL has it true, and CHR with ASC and MSTR with MVAL
		// follow the same split.
		expDesc[ExpressionInterface.EXP_OP_HSTR] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_HVAL] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, true);

		expDesc[ExpressionInterface.EXP_OP_CHR] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_ASC] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, true);

		// station
		expDesc[ExpressionInterface.EXP_OP_MSTR] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 2, (short) 2, false);
		expDesc[ExpressionInterface.EXP_OP_MVAL] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, true);

		// date-time
		expDesc[ExpressionInterface.EXP_OP_DSTR] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 2, (short) 2, true);
		expDesc[ExpressionInterface.EXP_OP_DVAL] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_DATE, (short) 0, (short) 2, (short) 2, true);
		expDesc[ExpressionInterface.EXP_OP_TSTR] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 2, (short) 2, true);
		expDesc[ExpressionInterface.EXP_OP_TVAL] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_TIME, (short) 0, (short) 2, (short) 2, true);

		expDesc[ExpressionInterface.EXP_OP_DAY] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_MONTH] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_YEAR] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, false);

		expDesc[ExpressionInterface.EXP_OP_DOW] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, false);

		expDesc[ExpressionInterface.EXP_OP_CDOW] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_CMONTH] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, false);

		expDesc[ExpressionInterface.EXP_OP_NDOW] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_NMONTH] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, false);

		expDesc[ExpressionInterface.EXP_OP_SECOND] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_MINUTE] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_HOUR] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, false);

		expDesc[ExpressionInterface.EXP_OP_DELAY] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_IDLE] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 0, (short) 0, false);

		// ADDDATE and ADDTIME take four evaluated arguments and return DATE and TIME respectively.
		expDesc[ExpressionInterface.EXP_OP_ADDDATE] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_DATE, (short) 0, (short) 4, (short) 4, false);
		expDesc[ExpressionInterface.EXP_OP_ADDTIME] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_TIME, (short) 0, (short) 4, (short) 4, false);

		// EOM is filled before BOY here although BOY's code (161) is lower than EOM's (162). As
		// with every slot, only the index decides placement.
		expDesc[ExpressionInterface.EXP_OP_BOM] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_DATE, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_EOM] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_DATE, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_BOY] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_DATE, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_EOY] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_DATE, (short) 0, (short) 1, (short) 1, false);

		expDesc[ExpressionInterface.EXP_OP_VARSET] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 0, (short) 2, (short) 2, false);

		expDesc[ExpressionInterface.EXP_OP_OWNER] = new ExpDesc('H', (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_VARATTR] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, false);

		expDesc[ExpressionInterface.EXP_OP_ISDEFAULT] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_STRTOKEN] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 3, (short) 3, true);

		expDesc[ExpressionInterface.EXP_OP_CTRL_LEFT] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 2, (short) 2, false);
		expDesc[ExpressionInterface.EXP_OP_CTRL_TOP] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 2, (short) 2, false);
		expDesc[ExpressionInterface.EXP_OP_CTRL_WIDTH] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 2, (short) 2, false);
		expDesc[ExpressionInterface.EXP_OP_CTRL_HEIGHT] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 2, (short) 2, false);

		expDesc[ExpressionInterface.EXP_OP_SETCRSR] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 0, (short) 1, (short) 1, false);

		expDesc[ExpressionInterface.EXP_OP_LAST_CTRL_PARK] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, true);
		expDesc[ExpressionInterface.EXP_OP_WEB_REFERENCE] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, true);

		expDesc[ExpressionInterface.EXP_OP_CURRROW] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, true);

		// CASE uses -4 for both counts and STORAGE_ATTR_NONE for its attribute, and it is the only
		// entry with that marker.
		expDesc[ExpressionInterface.EXP_OP_CASE] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NONE, (short) 0, (short) -4, (short) -4, false);
		// LIKE is the one entry where ArgCount_ (5) exceeds ArgEvalCount_ (2) by three. It sits at
		// precedence 5 alongside MUL, returns BOOLEAN and has RtfAsAlpha_ set.
		expDesc[ExpressionInterface.EXP_OP_LIKE] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 5, (short) 5, (short) 2, true);

		// CALLJS and CALLOBJ share the -1 marker for both counts and a BOOLEAN result attribute.
		expDesc[ExpressionInterface.EXP_OP_CALLJS] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 0, (short) -1, (short) -1, false);
		expDesc[ExpressionInterface.EXP_OP_CALLOBJ] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 0, (short) -1, (short) -1, false);

		expDesc[ExpressionInterface.EXP_OP_THIS] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 0, (short) 0, false);

		// EDITGET takes no arguments and uses '*', while EDITSET takes one argument and returns
		// BOOLEAN.
		expDesc[ExpressionInterface.EXP_OP_EDITGET] = new ExpDesc('*', (short) 0, (short) 0, (short) 0, false);
		expDesc[ExpressionInterface.EXP_OP_EDITSET] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 0, (short) 1, (short) 1, false);

		expDesc[ExpressionInterface.EXP_OP_VARPIC] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 2, (short) 2, false);

		expDesc[ExpressionInterface.EXP_OP_VARCURRN] = new ExpDesc('*', (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_VARINDEX] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, false);

		expDesc[ExpressionInterface.EXP_OP_HAND_CTRL] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 0, (short) 0, false);

		// date conversions
		expDesc[ExpressionInterface.EXP_OP_JCDOW] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_JMONTH] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, false);

		expDesc[ExpressionInterface.EXP_OP_JNDOW] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, false);

		// JYEAR returns NUMERIC, while the other entries in this group return ALPHA. JGENGO is the
		// only one of them that takes two arguments.
		expDesc[ExpressionInterface.EXP_OP_JYEAR] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_NUMERIC, (short) 0, (short) 1, (short) 1, false);
		expDesc[ExpressionInterface.EXP_OP_JGENGO] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 2, (short) 2, false);

		expDesc[ExpressionInterface.EXP_OP_HAN] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, true);
		expDesc[ExpressionInterface.EXP_OP_ZEN] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 1, (short) 1, true);
		expDesc[ExpressionInterface.EXP_OP_ZENS] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 2, (short) 2, true);
		expDesc[ExpressionInterface.EXP_OP_ZKANA] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_ALPHA, (short) 0, (short) 2, (short) 2, true);

		expDesc[ExpressionInterface.EXP_OP_GOTO_CTRL] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 0, (short) 3, (short) 3, false);
		expDesc[ExpressionInterface.EXP_OP_CALLURL] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 0, (short) 2, (short) 2, false);

		// CALLPROGURL occupies the highest index, 377, which the array size is derived from. It is
		// the only entry marked -3.
		expDesc[ExpressionInterface.EXP_OP_CALLPROGURL] = new ExpDesc(ExpressionInterface.STORAGE_ATTR_BOOLEAN, (short) 0, (short) -3, (short) -3, false);
	}
}
