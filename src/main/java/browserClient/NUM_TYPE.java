package browserClient;

import java.util.Random;

/**
 * Class NUM_TYPE Numeric type.
 */
public class NUM_TYPE implements PICInterface {

    // data_ holds the numeric value: byte 0 keeps sign and exponent,
    // the following bytes keep base-100 digits.
    protected byte[] data_ = new byte[NUM_SIZE];

    // long numerics are stored in bytes 1..4 of data_,
    // byte 0 is always -1 ( == 255) which differentiates
    // them from normal ones.
    protected static final byte NUM_LONG_TYPE = -1;

    protected static final String INT_ZERO_HEX = "00000000";
    protected static final String BYTE_ZERO_BIT = "00000000";

    protected static final byte EXP_BIAS = (byte)0x40;
    // the bit mask for the numeric value sign
    protected static final byte SIGN_MASK = (byte)0x80;

    // negative values returned by num_l_2_str and to_str
    // indicate problems
    protected static final int NO_ROOM = -1;
    protected static final int ZERO_FILL = -2;

    /**
     * NUM_SIZE - size of the data_ array, the constant is added
     * to avoid ambiguous hardcoded values.
     */
    protected static final int NUM_SIZE = 20;


    /**
     * SIGNIFICANT_NUM_SIZE - is the size of numeric storage area,
     * taken from the environment.
     */
    private int SIGNIFICANT_NUM_SIZE;

    // special characters
    protected char DECIMALCHAR;
    protected char COMMACHAR;

    // The reference to the associated client manager instance
    private ClientManager clientManager;

    // used for text string manipulation
    private UtilStrByteMode utilStrByteMode;

    /**
     * Returns the current time in milliseconds.
     *
     * @return      timestamp
     */
    private static long time_milli() {
        return ( System.currentTimeMillis() );
    }
    /**
     * Returns the sine of the argument.
     * Special cases:
     * (1) if the argument is NaN or an infinity, then the result is NaN.
     * (2) If the argument is zero, then the result is a zero with the same sign as the argument.
     *
     * @param       arg1 operand
     * @return     sine
     */
    static protected NUM_TYPE eval_op_sin(NUM_TYPE arg1) {
        if ( arg1 == null ) {
            return null;
        }

        //get ClientManager from arg1
        ClientManager clientManager = arg1.getClientManager();

        // create an unit
        NUM_TYPE res = new NUM_TYPE(clientManager);

        return from_double(Math.sin(arg1.to_double()), clientManager);
    }

    /**
     * Returns the trigonometric tangent of an angle.
     * Special cases:
     * (1) If the argument is NaN or an infinity, then the result is NaN.
     * (2) If the argument is zero, then the result is a zero with the same sign as the argument.
     *
     * @param        arg1 operand
     * @return       tangent
     */
    static protected NUM_TYPE eval_op_tan(NUM_TYPE arg1) {
        if ( arg1 == null ) {
            return null;
        }

        //get ClientManager from arg1
        ClientManager clientManager = arg1.getClientManager();

        // create an unit
        NUM_TYPE res = new NUM_TYPE(clientManager);

        return from_double(Math.tan(arg1.to_double()), clientManager);
    }

    /**
     * Converts a NUM_TYPE in long format into the standard format.
     */
    protected void num_4_std_long() {
        // create a new integer number that is return by function NUM_LONG
        int value = NUM_LONG();

        if (value >= 0 ) { // positive
            num_4_ulong(value);
        } else {
            num_4_ulong(-value);  // change value negative to positive...
            data_[0] |= SIGN_MASK; // and then restore sign
        }
    }  // end num_4_std_long

    /**
     * Convert an array of numbers into an Long
     *
     * @param bArray - to convert array of numbers
     * @param clientManager reference to client manager instance
     * @return derived Long
     */
    private static long byteArr_2_Long(byte[] bArray, ClientManager clientManager) {
        long result = 0;
        int intSize = bArray.length;
        StringBuffer hexStr = new StringBuffer (intSize * 2);

        for (int i = intSize - 1; i >= 0; i--) {
            if (toUByte(bArray[i]) < 16) {
                hexStr.append('0');
            }

            // convert a decimal to hex string
            hexStr.append( Integer.toHexString(toUByte(bArray[i])) );
        }

        try {
            // convert a hex string to decimal
            result = Long.parseLong(hexStr.toString(), 16);
        } catch (NumberFormatException nfe) {
            // Sign is set
            StringBuffer unsignedHex = new StringBuffer(hexStr.toString().substring(0, 2));

            // convert a decimal to hex string
            String firstHexDigit = Integer.toHexString(Integer.parseInt(unsignedHex.toString(), 16) - 0x80);
            unsignedHex.setLength(0);
            unsignedHex.append(firstHexDigit.substring(firstHexDigit.length() - 2));
            unsignedHex.append(hexStr.toString().substring(2));

            try {
                result = Long.parseLong(unsignedHex.toString(), 16);
            } catch (NumberFormatException nfe2) {
                result = 0;

                // Service string
                clientManager.writeErrorToLog("NUM_TYPE.intArr_2_Long impossible to parse to Long " + hexStr.toString());
            }
        }

        return (result);
    }

    /**
     * Evaluate rand operator.
     * Returns rand on the basis of a number.
     *
     * @param arg1 an argument
     * @return random number
     */
    static protected NUM_TYPE eval_op_rand(NUM_TYPE arg1) {
        if ( arg1 == null ) {
            return null;
        }

        //get ClientManager from arg1
        ClientManager clientManager = arg1.getClientManager();

        // seed = seed * rand_mul mod rand_mod, result = seed / rand_mod

        // unit
        NUM_TYPE res = new NUM_TYPE(clientManager);
        boolean initialized = clientManager.getRand_initialized();
        NUM_TYPE rand_mod;
        NUM_TYPE rand_mul;
        NUM_TYPE rand_seed;

        if ( !initialized ) { // initialize
            clientManager.setRand_initialized();

            // create class members rand_(mod, mul, seed)
            rand_mod = clientManager.setRand_mod(new NUM_TYPE(clientManager));
            rand_mul = clientManager.setRand_mul(new NUM_TYPE(clientManager));
            rand_seed = clientManager.setRand_seed(new NUM_TYPE(clientManager));

            rand_mod.num_4_a_std("100000007");
            rand_mul.num_4_a_std("75000007");
            rand_seed.num_4_a_std("12345678");
        } else {
            rand_mod = clientManager.getRand_mod();
            rand_mul = clientManager.getRand_mul();
            rand_seed = clientManager.getRand_seed();
        }

        if ( arg1.num_is_zero() == false ) {
            if ( arg1.num_is_neg() ) {
                rand_seed.NUM_4_LONG(hash_rand(clientManager));
            } else {
                rand_seed = new NUM_TYPE(arg1, clientManager);
            }
        } else if ( rand_seed.num_is_neg() ) {
            res.NUM_4_LONG(-1);
            rand_seed = mul(rand_seed, res);
        }

        rand_seed = mul(rand_seed, rand_mul);
        rand_seed = mod(rand_seed, rand_mod);

        res = div(rand_seed, rand_mod);

        // update 'rand' variables
        clientManager.setRand_mod(rand_mod);
        clientManager.setRand_mul(rand_mul);
        clientManager.setRand_seed(rand_seed);

        return res;
    }

    /**
     * Converts a standard format number to an int.
     * @return the int value, or 0 if it does not fit
     */
    protected int num_2_long() {
        // get sign and figure value
        int sign = data_[0] & SIGN_MASK;
        data_[0] &= ~SIGN_MASK;
        byte cmp;

        if ( sign != 0 ) {
            cmp = (byte) memcmp(this, 0, MinLONG(clientManager), 0, SIGNIFICANT_NUM_SIZE);
            if ( cmp > 0 ) {
                data_[0] |= (byte) sign;
                return 0;
            }
        } else {
            cmp = (byte) memcmp(this, 0, MaxLONG(clientManager), 0, SIGNIFICANT_NUM_SIZE);
            if ( cmp > 0 ) {
                return 0;
            }
        }

        // do the real conversion
        int result = (int) num_2_ulong();

        // set sign if negative
        if ( sign != 0 ) {
            result = -result;
            data_[0] |=  (byte) sign;
        }

        return result;
    }

    /**
     * Converts the standard format number to an unsigned long value.
     * @return the value, or 0 if it is too big
     */
    protected long num_2_ulong() {
        int exp = data_[0];
        exp -= EXP_BIAS;
        boolean fiveBytes = false;

        // fail if not integer
        if ( exp > 5 ) {
            return 0;
        }

        // five bytes ?
        if ( exp == 5 ) {
            fiveBytes = true;
            exp = 4;
        }

        long result = 0;

        // create result
        for ( int n = 1; n <= exp; ++n ) {
            result *= 100;
            result += toUByte(data_[n]);
        }

        if ( fiveBytes ) {
            if ( result <= (4294967295L - toUByte(data_[5])) / 100 ) {
                result *= 100;
                result += toUByte(data_[5]);
            } else {
                result = 0;
            }
        }
        return result;
    }

    /**
     * to_float  <span class="lab">protected</span>
     * @return double value
     */
    protected double to_double() {
        return storage_mg_2_float(8);
    }

    /**
     * Convert an array of numbers into an Double
     *
     * @param bArray - to convert array of numbers
     * @return derived Double
     */
    private double byteArr_2_Double(byte[] bArray) {
        double result = 0d;
        long decimalResult = 0;
        int intSize = bArray.length;
        boolean minusFlag = false;
        StringBuffer hexStr = new StringBuffer (intSize * 2);

        for (int i = intSize - 1; i >= 0; i--) {
          if (toUByte(bArray[i]) < 16) {
              hexStr.append('0');
          }

          // convert a decimal to hex string
          hexStr.append( Integer.toHexString(toUByte(bArray[i])) );
        }

        try {
            // convert a hex string to decimal
            decimalResult = Long.parseLong(hexStr.toString(), 16);
        } catch (NumberFormatException nfe) {
            // Sign is set
            StringBuffer unsignedHex = new StringBuffer(hexStr.toString().substring(0, 2));

            // convert a decimal to hex string
            String firstHexDigit = Integer.toHexString(Integer.parseInt(unsignedHex.toString(), 16) - 0x80);
            unsignedHex.setLength(0);
            unsignedHex.append(firstHexDigit.substring(firstHexDigit.length() - 2));
            unsignedHex.append(hexStr.toString().substring(2));

            try {
                decimalResult = Long.parseLong(unsignedHex.toString(), 16);
                minusFlag = true;
            } catch (NumberFormatException nfe2) {
                decimalResult = 0;

                // Service string
                clientManager.writeErrorToLog("NUM_TYPE.intArr_2_Double impossible to parse to Long " + hexStr.toString());
            }
        }

        result = Double.longBitsToDouble(decimalResult);

        if (minusFlag) {
            result = -result;
        }

        return result;
    }

    /**
     * LO_SHRT  <span class="lab">private</span>
     * @param i a long value
     * @return the low 16 bits
     */
    private int LO_SHRT(long i) {
        return (int) (i & 0x0000ffff);
    }


    /**
     * to_n <span class="lab">protected</span>
     */
    protected int NUM_2_ULONG() {
        if ( NUM_IS_LONG() ) {
            return NUM_LONG();
        }

        return (int) num_2_ulong();
    }

    /**
     * num_zero
     */
    protected void NUM_SET_ZERO() { // return zero
          setZero(false);
    }

    /**
     * Checks whether the number is negative.
     */
    protected boolean num_is_neg( ) {
        if ( NUM_IS_LONG() ) {
            if (( data_[4] & SIGN_MASK ) == 0 ) {
                return false;
            } else {
                return true;
            }
        } else if ( (data_[0] & SIGN_MASK ) ==0 ) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Evaluate arccosine operator.
     * Returns the arc cosine of an operand.
     *
     * @param arg1 an argument
     * @return      arccosine
     */
    static protected NUM_TYPE eval_op_acos(NUM_TYPE arg1) {
        if ( arg1 == null ) {
            return null;
        }

        //get ClientManager from arg1
        ClientManager clientManager = arg1.getClientManager();

        // unit
        NUM_TYPE res = new NUM_TYPE(clientManager);
        double f = arg1.to_double();

        if ( (f <= 1) && (f >= -1) ) {
            f = Math.acos(f);
            res = from_double(f, clientManager);
        } else {
            res = from_double(0L, clientManager);
        }

        return res;
    }

    /**
     * MK_SHRT  <span class="lab">private</span>
     * @param hi a byte value to set
     * @param lo a byte value to set
     * @return the combined short value
     */
    private static int MK_SHRT(int hi, int lo) {
        return Integer.parseInt(Integer.toString((hi << 8) | lo));
    }

    /**
     * SHRT_ON_ZERO <span class="lab">protected</span>
     * @param i index of the first byte
     * @return true if both bytes are zero
     */
    protected boolean SHRT_IS_ZERO(int i) {
        if ( data_[i] != 0 || data_[i+1] != 0 ) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Converts an unsigned byte value to a signed byte.
     *
     * @param i the value to convert; values above 127 wrap to negative bytes
     */
    protected static byte toSByte(int i) {
        int maxUByteValue = 2*Math.abs(Byte.MIN_VALUE);    // 2 * 128 = 256

        byte result;
        if( i > 127 ) {
            result = (byte) -(maxUByteValue - i);
        } else {
            result = (byte)i;
        }

        return result;
    }

    /**
     * Evaluate exponential operator.
     * @param arg1 an argument
     * @return      e raised to arg1
     */
    static protected NUM_TYPE eval_op_exp(NUM_TYPE arg1) {
        if ( arg1 == null ) {
            return null;
        }

        // get ClientManager from arg1
        ClientManager clientManager = arg1.getClientManager();

        return from_double(Math.exp(arg1.to_double()), clientManager);
    }

    /**
     * Truncates the digits after the given number of decimals.
     *
     * @param decimals the number of pointed digits.
     */
    protected void num_trunc(int decimals) {
        if ( NUM_IS_LONG() ) {
            return;
        }

        int exp = (data_[0] & ~SIGN_MASK) - EXP_BIAS;
        int n = SIGNIFICANT_NUM_SIZE - 1 - exp - ((decimals + 1) >> 1);
        if ( n < 0 ) {
            return;
        }

        if ( n < SIGNIFICANT_NUM_SIZE - 1 ) {
            if ( (decimals & 1) != 0 ) {
                data_[SIGNIFICANT_NUM_SIZE - 1 - n] -=
                        data_[SIGNIFICANT_NUM_SIZE - 1 - n] % 10;
                if ( data_[SIGNIFICANT_NUM_SIZE - 1 - n] == 0 ) {
                    ++n;
                }
            }
        }

        if ( n >= SIGNIFICANT_NUM_SIZE - 1 ) {
            NUM_ZERO();
        } else {
            for ( int i = 0; i < n; ++i ) {
                data_[SIGNIFICANT_NUM_SIZE - n + i] = 0;
            }
        }
    }

    /**
     * Initializes the Environment, sets DECIMALCHAR, COMMACHAR,
     * and SIGNIFICANT_NUM_SIZE constants.
     *
     * @param clientManager The reference to the associated client manager instance
     */
    private void initConst(ClientManager clientManager) {
        this.clientManager = clientManager;
        Environment env = this.clientManager.getEnvironment();
        DECIMALCHAR = env.getDecimal();
        COMMACHAR = env.getThousands();
        SIGNIFICANT_NUM_SIZE = env.getSignificantNumSize();
    }

    /**
     * Evaluate natural logarithm <span class="lab">protected</span>
     * @param arg1 an argument
     * @return      logarithm, or zero if arg1 is not positive
     */
    static protected NUM_TYPE eval_op_log(NUM_TYPE arg1) {
        if ( arg1 == null ) {
            return null;
        }

        //get ClientManager from arg1
        ClientManager clientManager = arg1.getClientManager();

        // unit
        NUM_TYPE res = new NUM_TYPE(clientManager);
        double f = arg1.to_double();

        if ( f > 0 ) {
            f = Math.log(f);
            res = from_double(f, clientManager);
        } else {
            res.NUM_ZERO();
        }

        return res;
    }

    /**
     * n_sub <span class="lab">protected</span>
     * @param arg1 minuend
     * @param arg2 subtrahend
     * @return result NUM_TYPE
     */
    static protected NUM_TYPE sub(NUM_TYPE arg1, NUM_TYPE arg2) {
        if ( arg1 == null || arg2 == null ) {
            return null;
        }

        //get ClientManager from either arg
        ClientManager clientManager = arg1.getClientManager();

        // unit
        NUM_TYPE res = new NUM_TYPE(clientManager);
        NUM_TYPE.OperData operData = new NUM_TYPE.OperData();
        byte sign1;
        byte sign2;
        int cmp;
        byte tmp;

        // Check the usage of long number
        if ( arg1.NUM_IS_LONG() ) {
            if ( arg2.NUM_IS_LONG() ) {
                int abs1 = arg1.NUM_LONG();
                if (abs1 < 0) {
                    abs1 = -abs1;
                }

                if (abs1 < 1073741824) {
                    int abs2 = arg2.NUM_LONG();
                    if (abs2 < 0) {
                        abs2 = -abs2;
                    }

                    if (abs2 < 1073741824) {
                        res.NUM_4_LONG(arg1.NUM_LONG() - arg2.NUM_LONG());
                        return res;
                    }
                }

                arg2.num_4_std_long();
            }
            arg1.num_4_std_long();
        } else if ( arg2.NUM_IS_LONG() ) {
            arg2.num_4_std_long();
        }

        // get signs and figure values
        sign1 = (byte) (arg1.data_[0] & SIGN_MASK);
        operData.NUM_Exp1_ = (byte) (arg1.data_[0] & ~SIGN_MASK);
        sign2 = (byte) (arg2.data_[0] & SIGN_MASK);
        operData.NUM_Exp2_ = (byte) (arg2.data_[0] & ~SIGN_MASK);

        // get diff of exp
        operData.NUM_Diff_ = operData.NUM_Exp1_ - operData.NUM_Exp2_;

        // if exp equals compare original numbers
        cmp = operData.NUM_Diff_;
        if ( cmp == 0 ) {
            cmp = toUByte(arg1.data_[1]) - toUByte(arg2.data_[1]);

            if ( cmp == 0 ) {
                cmp = memcmp(arg1, 2, arg2, 2, clientManager.getEnvironment().getSignificantNumSize() - 2);
            }
        }

        if ( cmp >= 0 ) { //swap is unnecessary
            // if signs are equal add else sub
            if ( sign1 == sign2 ) {
                res = NUM_TYPE.sub_pos(arg1, arg2, operData);
            } else {
                res = NUM_TYPE.add_pos(arg1, arg2, operData);
            }
        } else {  //swap exp-exps
            tmp = operData.NUM_Exp1_;
            operData.NUM_Exp1_ = operData.NUM_Exp2_;
            operData.NUM_Exp2_ = tmp;
            operData.NUM_Diff_ = -operData.NUM_Diff_;

            // swap signs
            if ( sign1 == sign2 ) {
                res = NUM_TYPE.sub_pos(arg2, arg1, operData);
                sign1 ^= SIGN_MASK;
            } else {  // swap signs
                res = NUM_TYPE.add_pos(arg2, arg1, operData);
            }
        }

        if ( res.data_[0] != 0 ) {
            res.data_[0] |= sign1;
        }

        return res;
    }

    /**
     * LO_CHAR <span class="lab">private</span>
     * @param a an int
     * @return the low byte
     */
    private int LO_CHAR(int a) {
        return a & 0x000000ff;
    }

    /**
     * memcmp. <span class="lab">private</span>
     *
     * @param p1 pointer to array p1
     * @param shift1 shift in elements of array
     * @param p2 pointer to array p2
     * @param shift2 shift in elements of array
     * @param len compared elements array
     * @return result: positive => p1 > p2 , negative => p1 < p2 , otherwise identical.
     */
    private static int memcmp(NUM_TYPE p1, int shift1, NUM_TYPE p2, int shift2, int len) {
        int count = 0;
        while ( count < len && p1.data_[shift1] == p2.data_[shift2] && shift1 < NUM_SIZE && shift2 < NUM_SIZE ) {
            count++;
            shift1++;
            shift2++;
        }

        if ( count == len ) {
            return 0;
        } else if ( toUByte(p1.data_[shift1]) < toUByte(p2.data_[shift2])) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * round - Round Off the Field (nt) to Decimal_Places Decimal Places.
     *
     * @param decimalPlaces the number of pointed digits.
     */
    protected void round(int decimalPlaces) {
        if ( NUM_IS_LONG() ) {
            return;
        }

        NUM_TYPE value = new NUM_TYPE(clientManager);
        value.data_[0] = (byte) ((data_[0] & SIGN_MASK) | (EXP_BIAS - (decimalPlaces >> 1)));
        value.data_[1] = (byte) (((decimalPlaces & 1) != 0) ? 5 : 50);
        data_ = NUM_TYPE.add(this, value).data_.clone();
        num_trunc(decimalPlaces);
    }

    /**
     * mul <span class="lab">protected</span>
     * @param arg1 first factor
     * @param arg2 second factor
     * @return result NUM_TYPE
     */
    static protected NUM_TYPE mul(NUM_TYPE arg1, NUM_TYPE arg2) {
        if ( arg1 == null || arg2 == null ) {
            return null;
        }

        //get ClientManager from either arg
        ClientManager clientManager = arg1.getClientManager();

        // help variables with access to the class fields
        byte[] operData = new byte[2 * NUM_SIZE - 2]; // array twice longer than operand NUM_TYPE
        int SIGNIFICANT_NUM_SIZE = clientManager.getEnvironment().getSignificantNumSize();   // took not from field but from arg1

        // unit
        NUM_TYPE res = new NUM_TYPE(clientManager);
        NUM_TYPE.OperData operData2 = new NUM_TYPE.OperData();
        byte digit;
        int n;
        int i;

        // Check the usage of long number
        if ( arg1.NUM_IS_LONG() ) {

            if ( arg2.NUM_IS_LONG() ) {
                int abs1 = arg1.NUM_LONG();
                if (abs1 < 0) {
                    abs1 = -abs1;
                }
                if (abs1 < 45056) {
                    int abs2 = arg2.NUM_LONG();
                    if (abs2 < 0) {
                        abs2 = -abs2;
                    }
                    if (abs2 < 45056) {
                        res.NUM_4_LONG(arg1.NUM_LONG() * arg2.NUM_LONG());
                        return res;
                    }
                }
                arg2.num_4_std_long();
            }
            arg1.num_4_std_long();
        } else if ( arg2.NUM_IS_LONG() ) {
            arg2.num_4_std_long();
        }

        // get signs and pointers
        operData2.NUM_Exp1_ = (byte) (arg1.data_[0] & ~SIGN_MASK);
        operData2.NUM_Exp2_ = (byte) (arg2.data_[0] & ~SIGN_MASK);

        if ( operData2.NUM_Exp1_ == 0 || operData2.NUM_Exp2_ == 0 ) {
            res.NUM_ZERO();
            return res;
        }

        //- cut right zeros on operands
        for ( i = SIGNIFICANT_NUM_SIZE - 1; arg1.data_[i] == 0; i-- ) {
        }

        for ( n = SIGNIFICANT_NUM_SIZE - 1; arg2.data_[n] == 0; n-- ) {
        }

        for ( int j = 0; j < operData.length; ++j ) {
            operData[j] = 0;
        }

        // pos to fill data
        int pos = 0;

        // multiplyes data place by place

        for ( int i1 = i; i1 > 0; i1-- ) {
            pos = i1 + n - 1;           //place result

            // digit for multiply
            digit = arg1.data_[i1];
            int carry = 0;

            for ( int i2 = n; i2 > 0; i2-- ) {
                int product = toUByte(digit) * toUByte(arg2.data_[i2]) + carry;
                carry = product / 100;
                operData[pos] = toSByte(toUByte(operData[pos]) + (product % 100));

                if ( toUByte(operData[pos--]) >= 100 ) {
                    operData[pos + 1] = toSByte(toUByte(operData[pos + 1]) - 100);
                    carry++;
                }
            }
            operData[pos] = toSByte(carry);
        }

        //sum exp
        i = toUByte(operData2.NUM_Exp1_) - EXP_BIAS + (toUByte(operData2.NUM_Exp2_) - EXP_BIAS);
        if ( operData[0] == 0 ) {
            --i;
            ++pos; // shift on one digit if is not zero
        }

        // normalized(set sign)
        if ( (arg1.data_[0] & SIGN_MASK) != (arg2.data_[0] & SIGN_MASK) ) {
            res.data_[0] = SIGN_MASK;        // set minus
        } else {
            res.data_[0] = 0;
        }

        // set exp
        res.data_[0] |= toSByte(i + EXP_BIAS);

        //set data
        for ( i = 0; i < SIGNIFICANT_NUM_SIZE - 1; i++ ) {
            res.data_[1 + i] = operData[pos + i];
        }

        return res;
    }

    /**
     * hash_rand <span class="lab">private</span>
     * @return result to rand
     */
    private static int hash_rand(ClientManager clientManager) {
        byte[] lb = new byte[100];
        Random result = new Random();

        result.nextBytes(lb);
        long lRes = time_milli() ^ hash_str_new(lb, clientManager);
        return (int) lRes;
    }

    /**
     * Stores an unsigned long value in the standard format.
     * @param value the value
     */
    protected void num_4_ulong(long value) {
        long rest;
        int m;

        NUM_SET_ZERO(); // init with zero

        // convert using algorithm, filling bytes 5 down to 1
        m = 5;

        for (rest = value; rest > 0; m--) {
            data_[m] = (byte) (rest % 100);
            rest /= 100;
        }

        if ( m < 5 ) {
            if ( m > 0 ) {
                for ( int i1 = 0; i1 < 5 - m; i1++ ) {
                    data_[1 + i1] = data_[1 + m + i1];
                }
                for ( int i2 = 0; i2 < m; i2++ ) {
                    data_[5 - m + 1 + i2] = 0;
                }
            }

            data_[0] = (byte) ((5 - m) + EXP_BIAS);
        }
    }

    /**
     * n_add_pos <span class="lab">protected</span>
     * @param arg1 a NUM_TYPE
     * @param arg2 a NUM_TYPE
     * @param operData class with various parameters
     * @return result of add for positive numbers
     */
    static protected NUM_TYPE add_pos(NUM_TYPE arg1, NUM_TYPE arg2, NUM_TYPE.OperData operData) {
        if ( arg1 == null || arg2 == null ) {
            return null;
        }

        //get ClientManager from either arg
        ClientManager clientManager = arg1.getClientManager();

        // help variable with repeat numeric size
        int SIGNIFICANT_NUM_SIZE = clientManager.getEnvironment().getSignificantNumSize();

        // unit
        NUM_TYPE res = new NUM_TYPE(clientManager);

        if ( operData.NUM_Exp2_ == 0 || operData.NUM_Diff_ >= SIGNIFICANT_NUM_SIZE - 1 ) { //unit
            res = new NUM_TYPE(arg1, clientManager);
            res.data_[0] = operData.NUM_Exp1_;
            return res;
        }

        // find the rightmost non-zero byte in arg1
        int n1 = 1;
        for ( int i = SIGNIFICANT_NUM_SIZE - 2; i > 0; i -= 2 ) { // comparing SHRTs
            if ( !arg1.SHRT_IS_ZERO(i) ) {
                n1 = i + 1;
                break;
            }
        }

        // step back if the second byte of the pair is zero
        if ( arg1.data_[n1] == 0 ) {
            --n1;
        }

        // find the rightmost non-zero byte in arg2
        int n2 = 1;
        for ( int i = SIGNIFICANT_NUM_SIZE - 2; i > 0; i -= 2 ) {
            if ( !arg2.SHRT_IS_ZERO(i) ) {
                n2 = i + 1;
                break;
            }
        }

        // step back if the second byte of the pair is zero
        if ( arg2.data_[n2] == 0 ) {
            --n2;
        }

        n1 = Math.max(n1, n2 + operData.NUM_Diff_);

        if (n1 > SIGNIFICANT_NUM_SIZE - 1) {
            n1 = SIGNIFICANT_NUM_SIZE - 1;
        }

        res.NUM_SET_ZERO();             //init for result
        int pos1 = operData.NUM_Diff_;  //pos in arg1 array
        int pos3 = operData.NUM_Diff_;  //pos in result array
        n2 = n1 - operData.NUM_Diff_;   //count of cycle

        while ( n2 > 0 ) {
            res.data_[pos3+n2] = toSByte(toUByte(res.data_[pos3+n2]) + toUByte(arg1.data_[pos1+n2]) + toUByte(arg2.data_[n2]));
            if ( toUByte(res.data_[pos3+n2]) >= 100 ) {
                res.data_[pos3+n2] = toSByte(toUByte(res.data_[pos3+n2]) - 100);
                res.data_[pos3+n2-1] = (byte)1;
            }
            --n2;
        }


        while ( pos1 > 0 ) {
            res.data_[pos1] = toSByte(toUByte(res.data_[pos1]) + toUByte(arg1.data_[pos1]));
            if ( toUByte(res.data_[pos1]) >= 100 ) {
                res.data_[pos1] = toSByte(toUByte(res.data_[pos1]) - 100);
                res.data_[pos1-1] = (byte)1;
            }
            --pos1;
        }

        // shift 1 pos
        if ( res.data_[0] != 0 ) {
            for ( int i = Math.min(n1, SIGNIFICANT_NUM_SIZE - 2); i >= 0; i-- ) {
                res.data_[i + 1] = res.data_[i];
            }
            ++operData.NUM_Exp1_;
        }

        //set the exp of result
        res.data_[0] = operData.NUM_Exp1_;

        return res;

    }

    /**
     * n_add <span class="lab">protected</span>
     * @param arg1 first summand
     * @param arg2 second summand
     * @return result NUM_TYPE
     */
    static protected NUM_TYPE add(NUM_TYPE arg1, NUM_TYPE arg2) {
        if ( arg1 == null || arg2 == null ) {
            return null;
        }

        //get ClientManager from either arg
        ClientManager clientManager = arg1.getClientManager();

        // help variables with access to the class fields

        int SIGNIFICANT_NUM_SIZE = clientManager.getEnvironment().getSignificantNumSize();

        // unit
        NUM_TYPE res = new NUM_TYPE(clientManager);
        NUM_TYPE.OperData operData = new NUM_TYPE.OperData();
        byte sign1;
        byte sign2;
        int cmp;
        byte tmp;

        // Check the usage of long number
        if ( arg1.NUM_IS_LONG() ) {
            if ( arg2.NUM_IS_LONG() ) {
                int abs1 = arg1.NUM_LONG();
                if ( abs1 < 0 ) {
                    abs1 = -abs1;
                }
                if ( abs1 < 1073741824 ) {
                    int abs2 = arg2.NUM_LONG();
                    if ( abs2 < 0 ) {
                        abs2 = -abs2;
                    }
                    if ( abs2 < 1073741824 ) {
                        res.NUM_4_LONG(arg1.NUM_LONG() + arg2.NUM_LONG());
                        return res;
                    }
                }
                arg2.num_4_std_long();
            }
            arg1.num_4_std_long();
        } else if ( arg2.NUM_IS_LONG() ) {
            arg2.num_4_std_long();
        }

        // get signs and figure values
        sign1 = (byte) (arg1.data_[0] & SIGN_MASK);
        operData.NUM_Exp1_ = (byte) (arg1.data_[0] & ~SIGN_MASK);
        sign2 = (byte) (arg2.data_[0] & SIGN_MASK);
        operData.NUM_Exp2_ = (byte) (arg2.data_[0] & ~SIGN_MASK);

        // get diff of exp
        operData.NUM_Diff_ = operData.NUM_Exp1_ - operData.NUM_Exp2_;

        // if exp equals compare original numbers
        cmp = operData.NUM_Diff_;
        if ( cmp == 0 ) {
            cmp = toUByte(arg1.data_[1]) - toUByte(arg2.data_[1]);

            if ( cmp == 0 ) {
                cmp = memcmp(arg1, 2, arg2, 2, SIGNIFICANT_NUM_SIZE - 2);
            }
        }


        if ( cmp >= 0 ) {
            if ( sign1 == sign2 ) {
                res = NUM_TYPE.add_pos(arg1, arg2, operData);
            } else {
                res = NUM_TYPE.sub_pos(arg1, arg2, operData);
            }

            // set the sign of a non-zero result
            if ( res.data_[0] != 0 ) {
                res.data_[0] |= sign1;
            }
        } else { //swap exp-exps
            tmp = operData.NUM_Exp1_;
            operData.NUM_Exp1_ = operData.NUM_Exp2_;
            operData.NUM_Exp2_ = tmp;
            operData.NUM_Diff_ = -operData.NUM_Diff_;

            // swap signs
            if ( sign1 == sign2 ) {
                res = NUM_TYPE.add_pos(arg2, arg1, operData);
            } else {  // swap signs
                res = NUM_TYPE.sub_pos(arg2, arg1, operData);
            }

            // set the sign of a non-zero result
            if ( res.data_[0] != 0 ) {
                res.data_[0] |= sign2;
            }
        }

        return res;
    }

    /**
     * fnum_to_cb
    */
    protected String toXMLrecord() {

        // buffer to create result
        String valueHex = null;
        StringBuffer sb = new StringBuffer(SIGNIFICANT_NUM_SIZE * 2);

        for ( int i = 0; i < SIGNIFICANT_NUM_SIZE; i++ ) {
            // take the Hex system string value of NUM_TYPE byte
            valueHex =  Integer.toHexString(data_[i]);

            // when data value is negative, the length of Hex is 8, so we take
            // the last two digits only
            if ( data_[i] < 0 ) {
                valueHex = valueHex.substring(valueHex.length() - 2);
            } else if ( data_[i] < 16 ) {
                // if only single digit for data[i] is available, we add is Hex zero
                sb.append('0');
            }
            // append Hex string
            sb.append(valueHex);
        }

        return sb.toString().toUpperCase();
    }

    /**
     * num_neg
     */
    protected void num_neg() {
        if ( NUM_IS_LONG() ) {
            NUM_4_LONG(-NUM_LONG());
            return;
        }

        if ( data_[0] != 0 ) {
            data_[0] ^= SIGN_MASK;
        }
    }

    /**
     * n_sub_pos <span class="lab">protected</span>
     * @param arg1 a NUM_TYPE
     * @param arg2 a NUM_TYPE
     * @param operData class with various parameters
     * @return result of sub for positive numbers
     */
    static protected NUM_TYPE sub_pos(NUM_TYPE arg1, NUM_TYPE arg2, NUM_TYPE.OperData operData) {
        if ( arg1 == null || arg2 == null ) {
            return null;
        }

        //get ClientManager from either arg
        ClientManager clientManager = arg1.getClientManager();

        // help variable with repeat numeric size
        int SIGNIFICANT_NUM_SIZE = clientManager.getEnvironment().getSignificantNumSize();

        // unit
        NUM_TYPE res = new NUM_TYPE(clientManager);

        // check for easy return
        if ( operData.NUM_Exp2_ == 0 || operData.NUM_Diff_ >= SIGNIFICANT_NUM_SIZE - 1 ) { // res.num = mag_num
            res = new NUM_TYPE(arg1, clientManager);
            res.data_[0] = operData.NUM_Exp1_;
            return res;
        }

        // find the rightmost non-zero byte in arg1
        int n1 = 1;
        for ( int i = SIGNIFICANT_NUM_SIZE - 2; i > 0; i -= 2 ) {
            if ( !arg1.SHRT_IS_ZERO(i) ) {
                n1 = i + 1;
                break;
            }
        }


        // step back if the second byte of the pair is zero
        if ( arg1.data_[n1] == 0  ) {
            --n1;
        }

        // find the rightmost non-zero byte in arg2
        int n2 = 1;
        for ( int i = SIGNIFICANT_NUM_SIZE - 2; i > 0; i -= 2 ) {
            if ( !arg2.SHRT_IS_ZERO(i) ) {
                n2 = i + 1;
                break;
            }
        }

        // step back if the second byte of the pair is zero
        if ( arg2.data_[n2] == 0 ) {
            --n2;
        }


        n1 = Math.max(n1, n2 + operData.NUM_Diff_);

        if ( n1 > SIGNIFICANT_NUM_SIZE - 1 ) {
            n1 = SIGNIFICANT_NUM_SIZE - 1;
        }



        res.NUM_SET_ZERO();             //init result
        int pos1 = operData.NUM_Diff_;  // pos in arg1
        int pos3 = operData.NUM_Diff_;  // pos in res
        n2 = n1 - operData.NUM_Diff_;   // number of cycles

        while ( n2 > 0 ) {
            res.data_[pos3+n2] = toSByte(toUByte(res.data_[pos3+n2]) + toUByte(arg1.data_[pos1+n2]) - toUByte(arg2.data_[n2]));
            if ( res.data_[pos3+n2] < 0 ) {
                res.data_[pos3+n2] = toSByte(toUByte(res.data_[pos3+n2]) + 100);
                res.data_[pos3+n2-1] = (byte)-1;
            }
            --n2;
        }

        while ( pos1 > 0 ) {
            res.data_[pos1] = toSByte(toUByte(res.data_[pos1]) + toUByte(arg1.data_[pos1]));
            if ( res.data_[pos1] < 0 ) {
                res.data_[pos1] = toSByte(toUByte(res.data_[pos1]) + 100);
                res.data_[pos1-1] = (byte)-1;
            }
            --pos1;
        }

        while ( ++pos1 <= n1 && res.data_[pos1] == 0 );  // normalized result

        if ( pos1 <= n1 ) {
            operData.NUM_Diff_ = pos1 - 1;

            if ( operData.NUM_Diff_ > 0 ) {
                for ( pos3 = 0; pos3 < n1 - operData.NUM_Diff_; ++pos3 ) {
                    res.data_[1+pos3] = res.data_[pos1+pos3];
                }
                for ( pos3 = 0; pos3 < operData.NUM_Diff_; ++pos3 ) {
                    res.data_[n1-operData.NUM_Diff_+1+pos3] = 0;
                }
            }

            res.data_[0] = toSByte(toUByte(operData.NUM_Exp1_) - operData.NUM_Diff_);
        }

        return res;
    }

    /**
     * return cosine.
     * @param arg1 an argument
     * @return      cosine
     */
    static protected NUM_TYPE eval_op_cos(NUM_TYPE arg1) {
        if ( arg1 == null ) {
            return null;
        }

        //get ClientManager from arg1
        ClientManager clientManager = arg1.getClientManager();

        // create an unit
        NUM_TYPE res = new NUM_TYPE(clientManager);

        return from_double(Math.cos(arg1.to_double()), clientManager);
    }

    /**
     * HI_SHRT  <span class="lab">private</span>
     * @param a a long value
     * @return bits 16..31 of the value
     */
    private int HI_SHRT(long a) {
        return (int) ((a & 0xffff0000L) >> 16);
    }


    /**
     * from_a-<span class="lab">protected</span>
     * @param text  a string from which the mask mask is derived.
     * @param pic    the appropriate PIC.
    */
    private void from_a(String text, PIC pic) {
        String mask = "";
        String positivePrefix = "";
        String digits = "";

        boolean noPic = (pic == null) ? true : false;
        boolean negative = false;
        boolean withPrefix = false;
        int prefixLength = 0;
        boolean wantPlus = false;
        boolean isDigit;

        if ( noPic ) {   // there is no pic
            pic = new PIC("", ExpressionInterface.STORAGE_ATTR_NUMERIC, clientManager);
        } else {
            mask = pic.getMask();

            if ( text.length() > pic.getMaskSize() ) {
                text = text.substring(0, pic.getMaskSize());
            }

            if ( negative = pic.isNegative() ) {
                String negativePrefix;
                String negativeSuffix;
                String positiveSuffix;
                boolean isPrefix = false;

                negativePrefix = pic.getNegPref_();
                positivePrefix = pic.getPosPref_();
                negativeSuffix = pic.getNegSuff_();
                positiveSuffix = pic.getPosSuff_();

                if ( negativePrefix.length() == positivePrefix.length() && negativePrefix.length() > 0 ) {
                    if ( negativePrefix.equals(positivePrefix) ) {
                        isPrefix = true;
                    }
                } else if ( negativeSuffix.length() > 0 ) {
                    // suffix is available
                    isPrefix = false;
                } else {
                    isPrefix = true;
                }

                if ( isPrefix ) {
                    positivePrefix = negativePrefix;
                } else {
                    positivePrefix = negativeSuffix;
                }

                if ( positivePrefix.length() == 0 ) {
                    wantPlus = true;
                } else {
                    wantPlus = false;
                }

                // text of the sign marker to look for
                if ( wantPlus ) {
                    if ( isPrefix ) {
                        positivePrefix = pic.getPosPref_();
                    } else {
                        positivePrefix = positiveSuffix;
                    }
                } else {
                    if ( isPrefix ) {
                        positivePrefix = negativePrefix;
                    } else {
                        positivePrefix = negativeSuffix;
                    }
                }

                prefixLength = positivePrefix.length();
            }
        }

        boolean decEO = false; // decimal point seen
        int dec = 0;  //decimal (number)
        int count = 0;  //count digits

        // 1 when the mask is longer than the text, then every character is examined
        int nDigits = mask.length() <= text.length() ? 0 : 1;
        //
        // cycle for number analysis
        //
        for ( int i = 0; i < text.length(); i++ ) {
            if ( !noPic && mask.charAt(i) != PIC_N && nDigits == 0 ) {
                continue;
            }

            char ch = text.charAt(i);
            isDigit = utilStrByteMode.isDigit(ch);

            if ( isDigit ) {
                ++count;
                digits += ch;

                if ( decEO ) {
                    dec++;
                }
            } else if ( ch == DECIMALCHAR && !(nDigits > 0 && mask.indexOf(DECIMALCHAR) != -1) == (nDigits == 0 || mask.indexOf(DECIMALCHAR) == -1) && (nDigits == 0 || mask.indexOf(DECIMALCHAR) == -1) ) {
                // discard decimal point if the mask has its own one
                digits += DECIMALCHAR;
                decEO = true;
            } else if ( ch != COMMACHAR
                        && negative
                        && !withPrefix ) {
                withPrefix = true;

                int matched = 0;
                for ( int i1 = i; i1 < text.length() && matched < prefixLength ; i1++ ) {
                    if ( noPic || mask.charAt(i1) == PIC_N ) {
                        char c = text.charAt(i1);

                        if ( c == positivePrefix.charAt(matched) ) {
                            ++matched;
                            continue;
                        } else {
                            if ( !((c == '-' && !wantPlus) ||
                                   (c == '+' && wantPlus)) ) {
                                withPrefix = false;
                            }
                            break;
                        }
                    }
                }

                if ( matched > 0 && matched < prefixLength ) {
                    withPrefix = false;
                }
            }
        }


        if ( !withPrefix ) { // -ive none prefix is available
            if ( wantPlus ) { // <-ive value is expected
                withPrefix = true;
            }
        }

        if ( withPrefix && !wantPlus
             || !withPrefix && wantPlus ) {
            negative = true;
        } else {
            negative = false;
        }

        if ( dec > 0 || count > 9 ) {
            text = (negative ? "-" : " ") + digits;

            num_4_a_std(text);
        } else {
            int num = a_2_long(digits);

            NUM_4_LONG((negative ? -1 : 1) * num);
        }
    }


    private double storage_mg_2_float(int bytes) {
        int size = bytes;
        long m8, m4;
        byte ret[] = new byte[8];
        double result = 0;
        byte sign;
        int exp;
        int mantissaBits;
        NUM_TYPE scale;
        NUM_TYPE result1;
        byte[] _max_float_4_num =
        {(byte) 68, (byte) 8, (byte) 38, (byte) 86, (byte) 8};   // 2^23
        byte[] _max_double_4_num =
        {(byte) 72, (byte) 45, (byte) 3, (byte) 59, (byte) 96, (byte) 27, (byte) 37, (byte) 4, (byte) 96};   // 2^52

        if ( NUM_IS_LONG() ) {
            num_4_std_long(); // turn to equivalent num
        }

        if ( data_[0] == 0 ) {
            return 0;
        }

        // extract the sign
        sign = toSByte(data_[0] & SIGN_MASK);

        //remove sign bit
        data_[0] &= ~SIGN_MASK;

        byte[][] glob_pow_2 =
            {{(byte) 65, (byte) 1},
             {(byte) 65, (byte) 16},
             {(byte) 66, (byte) 2, (byte) 56},
             {(byte) 66, (byte) 40, (byte) 96},
             {(byte) 67, (byte) 6, (byte) 55, (byte) 36},
             {(byte) 68, (byte) 1, (byte) 4, (byte) 85, (byte) 76},
             {(byte) 68, (byte) 16, (byte) 77, (byte) 72, (byte) 16},
             {(byte) 69, (byte) 2, (byte) 68, (byte) 43, (byte) 54, (byte) 56},
             {(byte) 69, (byte) 42, (byte) 94, (byte) 96, (byte) 72, (byte) 96},
             {(byte) 70, (byte) 6, (byte) 87, (byte) 19, (byte) 47, (byte) 67, (byte) 36},
             {(byte) 71, (byte) 1, (byte) 9, (byte) 95, (byte) 11, (byte) 62, (byte) 77, (byte) 76},
             {(byte) 71, (byte) 17, (byte) 59, (byte) 21, (byte) 86, (byte) 4, (byte) 44, (byte) 16},
             {(byte) 72, (byte) 2, (byte) 81, (byte) 47, (byte) 49, (byte) 76, (byte) 71, (byte) 6, (byte) 56},
             {(byte) 72, (byte) 45, (byte) 3, (byte) 59, (byte) 96, (byte) 27, (byte) 37, (byte) 4, (byte) 96},
             {(byte) 73, (byte) 7, (byte) 20, (byte) 57, (byte) 59, (byte) 40, (byte) 37, (byte) 92, (byte) 79, (byte) 36}}; // 2^(4*i) , i<= 14

        byte[][] glob_pow_2_nm =
            {{(byte) 65, (byte) 1},
             {(byte) 65, (byte) 2},
             {(byte) 65, (byte) 4},
             {(byte) 65, (byte) 8}};     // 2^i , i<= 3, for fractional

        if ( size == 4 ) {    // SINGLE PRECISION VALUE

            mantissaBits = 24; // precision of mantissa
            scale = new NUM_TYPE(_max_float_4_num, clientManager);
        } else {  // DOUBLE PRECISION VALUE

            mantissaBits = 53; // precision of mantissa
            scale = new NUM_TYPE(_max_double_4_num, clientManager);
        }

        // estimate the binary exponent from the decimal one (two digits per byte)
        int decExp = (data_[0] - EXP_BIAS) << 1;

        if ( decExp < 0 ) {
            exp = decExp * 3 + (1 + decExp) / 3;
        } else {
            exp = decExp * 3 + (2 + decExp) / 3;
        }

        int shift = mantissaBits - exp;

        if ( shift >= 0 ) {

            result1 =  this;

            for (; shift >= 60; shift -= 56 ) {
                result1 = mul(result1, new NUM_TYPE(glob_pow_2[14], clientManager));
            }

            result1 = mul(mul(result1, new NUM_TYPE(glob_pow_2[shift >> 2], clientManager)), new NUM_TYPE(glob_pow_2_nm[shift & 3], clientManager));
        } else {
            int c = -shift;

            result1 = this;

            for (; c >= 60; c -= 56 ) {
                result1 = div(result1, new NUM_TYPE(glob_pow_2[14], clientManager));
            }

            result1 = div(div(result1, new NUM_TYPE(glob_pow_2[c >> 2], clientManager)), new NUM_TYPE(glob_pow_2_nm[c & 3], clientManager));
        }

        // change exp until num >= scale
        while ( num_cmp(result1, scale) < 0 ) {
            result1 = add(result1, result1);
            exp--;
        }

        if ( size == 4 ) {
            m8 = result1.num_2_ulong();
            m4 = 0;
        } else {
            NUM_TYPE  temp = div(result1, new NUM_TYPE(glob_pow_2[8], clientManager));
            temp.num_trunc(0); // trunc to integer part
            m8 = temp.num_2_ulong();
            m4 = sub(result1, mul(temp, new NUM_TYPE(glob_pow_2[8], clientManager))).num_2_ulong();
        }

        //main transformation

        int iExp;
        int i = size - 1;     // 7 or 3

        if ( size == 4 ) {  // SINGLE PRECISION FLOAT
            iExp = 126 + exp;

            ret[i--] = toSByte(iExp >> 1);
            ret[i--] = (byte) ((LO_CHAR(HI_SHRT(m8)) & 0x7f) | ((iExp & 0x01) << 7));
            ret[i--] = toSByte(HI_CHAR(LO_SHRT(m8)));
            ret[i--] = toSByte(LO_CHAR(LO_SHRT(m8)));
        } else {  // DOUBLE PRECISION FLOAT
            iExp = 1022 + exp;

            // 7 - byte first
            byte b = (byte) (iExp >> 4);

            ret[i--] = toSByte(iExp >> 4);

            // 6 - next
            ret[i--] = (byte)((LO_CHAR(HI_SHRT(m8)) & 0x0F) |
                              ((iExp & 0x0f) << 4));
            ret[i--] = toSByte(HI_CHAR(LO_SHRT(m8)));

            HI_CHAR(LO_SHRT(m8)) ;

            //  4-7 LOW
            ret[i--] = toSByte(LO_CHAR(LO_SHRT(m8)));
            ret[i--] = toSByte(HI_CHAR(HI_SHRT(m4)));
            ret[i--] = toSByte(LO_CHAR(HI_SHRT(m4)));
            ret[i--] = toSByte(HI_CHAR(LO_SHRT(m4)));
            ret[i--] = toSByte(LO_CHAR(LO_SHRT(m4)));
        }

        // set sign
        if ( sign != 0 ) {
            ret[size - 1] |= SIGN_MASK;
            data_[0] |= SIGN_MASK;  // restore previous value
        }

        result = byteArr_2_Double(ret);

        return result;
    }

    /**
     * Evaluate pwr operator.
     * Returns arg1 raised to arg2'th power.
     *
     * @param arg1 1
     * @param arg2 power
     * @return      power
     */
    static protected NUM_TYPE eval_op_pwr(NUM_TYPE arg1, NUM_TYPE arg2) {
        if ( arg1 == null || arg2 == null ) {
            return null;
        }

        //get ClientManager from arg1
        ClientManager clientManager = arg1.getClientManager();

        // unit
        double f1 = arg1.to_double();
        double f2 = arg2.to_double();

        // check for negation&Co
        if ( f1 < 0 && f2 != f2 ) {
            f1 = 0;
        } else if ( f1 != 0 ) {
            f1 = Math.pow(f1, f2);
        }

        return from_double(f1, clientManager);
    }

    /**
    * num_zero <span class="lab">public</span>
    * Sets the NUM_TYPE to zero or long zero
    @param llong flag to set long zero
    */
    private void setZero(boolean llong) {
        for ( int i = 0; i < NUM_SIZE; i++ ) {
            data_[i] = 0;
        }

        if ( llong == true ) {// long zero
            data_[0] = NUM_LONG_TYPE;
        }
    }

    /**
     * num_l_2_str  <span class="lab">protected</span>
     * @param any_long_n the int value to convert
     * @param carray something like a string to convert a number to a char[]
     * @param carray_len the maximal size of carray.
     * @param pic the (parsed) Cobol PICture clause.
     * @return the beginning of the convertes part in carray
     *         or ZERO_FILL when the zero bytes must be used to fill numeric arrea
     *         or NO_ROOM if carray is too small.
     */

        protected int num_l_2_str(int any_long_n, char[] carray, int carray_len, PIC pic) {
        int comma_step = 0;
        int carray_pos;

        if ( any_long_n < 0 ) {
            any_long_n = -any_long_n;
        }

        boolean withComa = pic.withComa();
        int decimalPlaces = pic.getDec();
        int carray_tot = carray_len;

        // remember position for decimals
        int decimalCharMax = Math.min(decimalPlaces, carray_tot - 1);

        // shift for decimals
        if ( decimalCharMax > 0 ) {
            carray_tot -= decimalCharMax + 1;
        }

        // convert integer part
        carray_pos = carray_tot;
        int a_rem;

        // number == 0
        if ( any_long_n == 0 && !pic.decInFirstPos() ) {
            if ( pic.zeroFill() ) {
                return ZERO_FILL;
            }

            if ( carray_pos == 0 ) {
                return NO_ROOM;
            }

            carray[--carray_pos] = '0';
        }


        //Decimals
        if ( decimalCharMax > 0 ) {
            carray[carray_tot] = DECIMALCHAR;

            for ( int i = 0; i < decimalCharMax; i++ ) {
                carray[carray_tot + 1 + i] = '0';
            }
        }

        // convert intPart
        while ( any_long_n > 0 ) {
            carray_pos--;

            if ( withComa ) {
                if ( comma_step == 3 ) {
                    if ( carray_pos < 0 ) {
                        return NO_ROOM;
                    }
                    comma_step = 0;
                    carray[carray_pos--] = COMMACHAR;
                }
                comma_step++;
            }

            if ( carray_pos < 0 ) { // not enough space
                return NO_ROOM;
            }

            a_rem = any_long_n % 10;
            carray[carray_pos] = (char) ('0' + a_rem);

            any_long_n = any_long_n / 10;
        }

        return carray_pos;
    }

    protected int to_str(char[] carray, int carray_len, PIC pic) { // signals: NO_ROOM, ZERO_FILL

        int num_pos;
        int matrixNonZeroBytesMax;
        int carray_pos;


        boolean withComa = pic.withComa();

        // set decimals size
        int decimalPlaces = pic.getDec();

        // region rounding
        if ( decimalPlaces >= carray_len ) {
            decimalPlaces = carray_len - 1; // Cut to the end of carray_len
        }

           NUM_TYPE rounded = new NUM_TYPE(this, clientManager);

           rounded.round(decimalPlaces);
        //endregion

        if ( rounded.NUM_IS_LONG() ) {
            return rounded.num_l_2_str(rounded.NUM_LONG(), carray, carray_len, pic);
        }

        // zero value with a zero filling pic
        if ( pic.zeroFill() && rounded.data_[0] == 0 ) {
            return ZERO_FILL;
        }

        carray_pos = carray_len - 1;

        int comma_step = 0;

        int count_bytes = ((rounded.data_[0] & ~SIGN_MASK) - EXP_BIAS + 1) * 2;

        int decimal_marker = count_bytes - 1 + decimalPlaces;
        matrixNonZeroBytesMax = count_bytes - 1;
        matrixNonZeroBytesMax = (matrixNonZeroBytesMax > 2 ? rounded.data_[1] < 10 ? 3 : 2 : matrixNonZeroBytesMax);

        for ( num_pos = decimal_marker; num_pos >= matrixNonZeroBytesMax; num_pos--) {

            if ( carray_pos < 0 ) {
                return NO_ROOM;
            }

            if ( withComa && (num_pos < count_bytes) ) { // comma addition
                if ( comma_step == 3 ) {
                    comma_step = 0;
                    carray[carray_pos--] = COMMACHAR;
                }

                comma_step++;
            }

            // set decimal digits
            if ( carray_pos < 0 ) { // not enough space
                return NO_ROOM;
            }
            if ( num_pos < 2 || num_pos >= SIGNIFICANT_NUM_SIZE * 2 ) {
                carray[carray_pos--] = '0';
            } else {

                char two_digits = (char) (rounded.data_[num_pos >> 1]);

                carray[carray_pos--] = (char) (((num_pos & 1) != 0 ? (two_digits % 10) : (two_digits / 10)) + '0');
            }

            if ( num_pos == count_bytes ) { // decimal dot addition

                if ( carray_pos < 0 ) {
                    return NO_ROOM;
                }

                carray[carray_pos--] = DECIMALCHAR;

                if ( carray_pos < 0 && pic.decInFirstPos() ) {
                    return 0;
                }
            }    // count_bytes
        }

        return carray_pos + 1;
    }

    protected void num_fix(int decimals) { // truncate to the given number of decimals, proper rounding not performed

        int n;

        if ( NUM_IS_LONG() ) {   // for long num
            num_4_std_long();
        }

        if ( ((n = ( data_[0] & ~SIGN_MASK) - EXP_BIAS - ((decimals + 1) >> 1)) < 0) ) {
            return;
        }

        if ( n < SIGNIFICANT_NUM_SIZE - 1 ) {
            if ( ((decimals) & 1) == 1 ) {  // add corrections for odd numbers
                data_[1+n] = (byte) (data_[1+n] % 10);
            }

            while ( n < SIGNIFICANT_NUM_SIZE - 1 && data_[1+n] == 0 ){
                ++n;
            }
        }

        if ( n >= SIGNIFICANT_NUM_SIZE - 1 ) {
            NUM_ZERO();
            return;
        }

        if ( n > 0 ) {

            for ( int i = 0; i < SIGNIFICANT_NUM_SIZE - 1 - n; i++ ){
                data_[1+i] = data_[1+n+i];
            }

            for ( int i = 0; i < n; i++ ){
                data_[SIGNIFICANT_NUM_SIZE - n + i] = 0;
            }

            data_[0] -= n;
        }
    }

    /**
     * returns Client manager.
     *
     * @return the clientManager.
     */
    protected ClientManager getClientManager() {
        return clientManager;
    }

    static protected NUM_TYPE mod(NUM_TYPE arg1, NUM_TYPE arg2) {
        if ( arg1 == null || arg2 == null ) {
            return null;
        }

        //get ClientManager from either arg
        ClientManager clientManager = arg1.getClientManager();

        // unit
        NUM_TYPE res = new NUM_TYPE(clientManager);

        // If arg2 is zero - return 0
        if ( arg2.num_is_zero() ) {
            res.NUM_ZERO();
            return res;
        }

        // convert to non-long
        if ( arg1.NUM_IS_LONG() ) {
            arg1.num_4_std_long();
        }

        if ( arg2.NUM_IS_LONG() ) {
            arg2.num_4_std_long();
        }

        NUM_TYPE quotient = div(arg1, arg2);
        quotient.num_trunc(0);
        return sub(arg1, mul(quotient, arg2));
    }

    /**
     * toUByte converts a signed byte to an unsigned value.
     *
     * @param sByte signed byte
     * @return value between 0 and 255
     */
    protected static int toUByte(byte sByte) {
        int result = sByte;                      // suppose it's positive;
        if(sByte<0) {
          result = 2 * Math.abs(Byte.MIN_VALUE) - Math.abs(sByte);
        }
        return result;
    }

    /**
     * Evaluate absolute value operator.
     * Returns arg1 absoluted.
     *
     * @param arg1 1
     * @return      abs(arg1)
     */
    static protected NUM_TYPE eval_op_abs(NUM_TYPE arg1) {
        if ( arg1 == null ) {
            return null;
        }

        //get ClientManager from arg1
        ClientManager clientManager = arg1.getClientManager();

        // unit
        NUM_TYPE res = new NUM_TYPE(arg1, clientManager);
        res.num_abs();

        return res;
    }

    /**
    * Makes the number non-negative.
    */
    protected void num_abs() {

        if ( NUM_IS_LONG() ) {
            int value = NUM_LONG();

            if ( value < 0 ) {
                value = -value;
            }

            NUM_4_LONG(value);  // for negative
        } else { // clear sign
            data_[0] &= ~SIGN_MASK;
        }
    }

    /**
     * n_div <span class="lab">protected</span>
     * divide arg1 by arg2<br>
     * @param arg1 a NUM_TYPE
     * @param arg2 a NUM_TYPE
     * @return result of division arg1 by arg2
     */
    static protected NUM_TYPE div(NUM_TYPE arg1, NUM_TYPE arg2) {
        if ( arg1 == null || arg2 == null ) {
            return null;
        }

        //get ClientManager from either arg
        ClientManager clientManager = arg1.getClientManager();

        // help variables with access to the class fields
        byte[] matrixData = new byte[2 * NUM_SIZE - 2];
        byte[] operData = new byte[NUM_SIZE];
        int SIGNIFICANT_NUM_SIZE = clientManager.getEnvironment().getSignificantNumSize();

        // unit
        NUM_TYPE res = new NUM_TYPE(clientManager);
        NUM_TYPE.OperData operData2 = new NUM_TYPE.OperData();

        int pos;
        int carry;
        int n;
        int i;

        // Check the usage of long number
        if ( arg1.NUM_IS_LONG() ) {  // for long num
            arg1.num_4_std_long();
        }

        if ( arg2.NUM_IS_LONG() ) {
            arg2.num_4_std_long();
        }

        // get signs and pointers
        operData2.NUM_Exp1_ = (byte) (arg1.data_[0] & ~SIGN_MASK);
        operData2.NUM_Exp2_ = (byte) (arg2.data_[0] & ~SIGN_MASK);

        if ( operData2.NUM_Exp1_ == 0 || operData2.NUM_Exp2_ == 0 ) {
            res.NUM_ZERO();
            return res;
        }

        //- cut right zeros
        for ( i = SIGNIFICANT_NUM_SIZE - 1; arg1.data_[i] == 0; i-- ) {

        }

        for ( n = SIGNIFICANT_NUM_SIZE - 1; arg2.data_[n] == 0; n-- ) {

        }

        // shift the dividend by one byte unless its leading digits are smaller
        int diff_len = 0;
        if ( memcmp(arg1, 1, arg2, 1, n) < 0 ) {
            diff_len = 0;
        } else {
            diff_len = 1;
        }

        for ( int j = 0; j < matrixData.length; j++ ) {
            matrixData[j] = 0;
        }

        for ( int j = 0; j < i; j++ ) {
            (matrixData)[diff_len + j] = arg1.data_[1 + j];
        }

        for ( int j = 0; j < n; j++ ) {
            (operData)[1 + j] = arg2.data_[1 + j];
        }

        //normalized
        res.NUM_SET_ZERO();

        int exp = toUByte(operData2.NUM_Exp1_) - toUByte(operData2.NUM_Exp2_) + diff_len;

        res.data_[0] = toSByte(exp + EXP_BIAS);

        //set sign
        if ( (arg1.data_[0] & SIGN_MASK) != (arg2.data_[0] & SIGN_MASK) ) {
            res.data_[0] |= SIGN_MASK;        // set minus
        }

        //div algorithm
        int mul;

        //set muliplicator for divider
        mul = (100 / (toUByte(operData[1]) + 1));

        if ( mul > 1 ) {
            carry = 0;
            for ( pos = n; pos > 0; pos-- ) {
                int v = mul * toUByte(operData[pos]) + carry;
                carry = v / 100;
                operData[pos] = toSByte(v % 100);
            }

            carry = 0;
            for ( pos = i + diff_len - 1; pos >= 0; pos-- ) {
                int v = mul * toUByte(matrixData[pos]) + carry;
                carry = v / 100;
                matrixData[pos] = toSByte(v % 100);
            }
        }

        // получаем 2 разряда результата(res.num)
        int res_byte = 0;
        for ( int j = 1; j < SIGNIFICANT_NUM_SIZE; j++ ) {
            res_byte = (toUByte(matrixData[j - 1]) * 100 + toUByte(matrixData[j])) / toUByte(operData[1]);

            if ( res_byte >= 100 ) { //чтобы не было переполнения
                res_byte = 99;
            }

            // вычитаем из общей суммы
            if ( res_byte != 0 ) {
                pos = j + n - 1;
                carry = 0;

                for ( int k = n; k > 0; k-- ) {
                    int v = res_byte * toUByte(operData[k]) + carry;
                    carry = v / 100;
                    matrixData[pos] = toSByte(toUByte(matrixData[pos]) - v % 100);

                    if ( matrixData[pos--] < 0 ) {
                        matrixData[pos + 1] = toSByte(toUByte(matrixData[pos + 1]) + 100);
                        carry++;
                    }
                }

                matrixData[pos] = toSByte(toUByte(matrixData[pos]) - carry);

                while ( matrixData[pos] < 0 ) {
                    --res_byte;
                    pos = j + n - 1;
                    for ( int k = n; k > 0; k-- ) {
                        matrixData[pos] =  toSByte(toUByte(matrixData[pos]) + toUByte(operData[k]));

                        if ( toUByte(matrixData[pos--]) >= 100 ) {
                            matrixData[pos + 1] = toSByte(toUByte(matrixData[pos + 1]) - 100);
                            matrixData[pos] = toSByte(toUByte(matrixData[pos]) + 1);
                        }
                    }
                }
            }

            // множитель в массив результата
            res.data_[j] = toSByte(res_byte);
        }

        return res;
    }

    /**
    *  Hashes a byte array through a substitution table into a long.
    *
    @param text  the original bytes
    @return the resulting hash value
    */
    private static long hash_str_new(byte[] text, ClientManager clientManager){
      byte[] SBOX =  {
          (byte)0x29, (byte)0xB3, (byte)0x09, (byte)0x28, (byte)0x5D, (byte)0xE0, (byte)0x18, (byte)0x5E,
          (byte)0x27, (byte)0x6E, (byte)0x46, (byte)0x55, (byte)0xC4, (byte)0x81, (byte)0x50, (byte)0x0B,
          (byte)0x7F, (byte)0x2A, (byte)0x57, (byte)0x08, (byte)0xF3, (byte)0x60, (byte)0xAE, (byte)0x99,
          (byte)0x3D, (byte)0xC0, (byte)0x11, (byte)0x14, (byte)0xEB, (byte)0x07, (byte)0x2F, (byte)0xDE,
          (byte)0x35, (byte)0xD8, (byte)0x65, (byte)0x70, (byte)0x2C, (byte)0x8B, (byte)0x6D, (byte)0xE9,
          (byte)0x6C, (byte)0x39, (byte)0xF0, (byte)0xE5, (byte)0xA0, (byte)0xDB, (byte)0xFB, (byte)0x0F,
          (byte)0xDD, (byte)0xF5, (byte)0xEF, (byte)0x68, (byte)0xB6, (byte)0x21, (byte)0x8A, (byte)0x3B,
          (byte)0xA6, (byte)0xF7, (byte)0x92, (byte)0xBE, (byte)0x1F, (byte)0x7D, (byte)0xBC, (byte)0x72,
          (byte)0x61, (byte)0x56, (byte)0x9D, (byte)0x6A, (byte)0x03, (byte)0x8E, (byte)0x42, (byte)0x45,
          (byte)0x98, (byte)0xB1, (byte)0x74, (byte)0x32, (byte)0x95, (byte)0xF2, (byte)0x90, (byte)0x1C,
          (byte)0x1D, (byte)0x5F, (byte)0x25, (byte)0x02, (byte)0x75, (byte)0xF6, (byte)0x41, (byte)0xB7,
          (byte)0xCE, (byte)0xF1, (byte)0xE6, (byte)0x83, (byte)0x0D, (byte)0x91, (byte)0x3F, (byte)0x62,
          (byte)0xC8, (byte)0xB0, (byte)0xE2, (byte)0x05, (byte)0x9E, (byte)0xBD, (byte)0x31, (byte)0x12,
          (byte)0x36, (byte)0x1E, (byte)0x78, (byte)0xE3, (byte)0x44, (byte)0x30, (byte)0x5B, (byte)0x59,
          (byte)0xFC, (byte)0xD2, (byte)0xB9, (byte)0xCB, (byte)0x8C, (byte)0xAB, (byte)0x9B, (byte)0x38,
          (byte)0xA2, (byte)0xF9, (byte)0xC9, (byte)0x86, (byte)0xF4, (byte)0x43, (byte)0xC5, (byte)0x94,
          (byte)0xF8, (byte)0x52, (byte)0x64, (byte)0x22, (byte)0x5A, (byte)0xEC, (byte)0x33, (byte)0xA7,
          (byte)0xB2, (byte)0xCF, (byte)0xC1, (byte)0xA4, (byte)0xE1, (byte)0xDA, (byte)0x93, (byte)0x4F,
          (byte)0x47, (byte)0xD9, (byte)0x97, (byte)0x26, (byte)0xC6, (byte)0xD7, (byte)0xD4, (byte)0x7B,
          (byte)0x9C, (byte)0x4C, (byte)0x79, (byte)0x71, (byte)0xFD, (byte)0x37, (byte)0xFF, (byte)0x17,
          (byte)0x19, (byte)0xE7, (byte)0xBB, (byte)0x15, (byte)0x48, (byte)0xD1, (byte)0x67, (byte)0x51,
          (byte)0x23, (byte)0x0C, (byte)0x06, (byte)0x7A, (byte)0x4E, (byte)0x20, (byte)0x3C, (byte)0x5C,
          (byte)0x0E, (byte)0xCA, (byte)0x53, (byte)0x80, (byte)0xC3, (byte)0x87, (byte)0xDF, (byte)0xD3,
          (byte)0xB5, (byte)0x54, (byte)0x00, (byte)0x77, (byte)0xAD, (byte)0xA5, (byte)0xEA, (byte)0x2D,
          (byte)0xD0, (byte)0x6B, (byte)0x88, (byte)0xC7, (byte)0x7E, (byte)0x8D, (byte)0xA3, (byte)0xB4,
          (byte)0x63, (byte)0xAC, (byte)0xDC, (byte)0x4B, (byte)0x73, (byte)0xE8, (byte)0x6F, (byte)0xE4,
          (byte)0xCC, (byte)0xED, (byte)0x49, (byte)0xFE, (byte)0x3E, (byte)0x69, (byte)0x84, (byte)0x16,
          (byte)0x24, (byte)0x76, (byte)0x8F, (byte)0xA1, (byte)0x85, (byte)0xA9, (byte)0x0A, (byte)0x34,
          (byte)0xBA, (byte)0xB8, (byte)0xAA, (byte)0x4D, (byte)0xCD, (byte)0x89, (byte)0x7C, (byte)0xEE,
          (byte)0x10, (byte)0x9F, (byte)0xFA, (byte)0xBF, (byte)0x4A, (byte)0x1B, (byte)0x82, (byte)0x04,
          (byte)0xC2, (byte)0x01, (byte)0x2E, (byte)0x3A, (byte)0x66, (byte)0x40, (byte)0xA8, (byte)0x96,
          (byte)0x58, (byte)0xD6, (byte)0xAF, (byte)0xD5, (byte)0x9A, (byte)0x1A, (byte)0x2B, (byte)0x13
      };

      byte[] result = new byte[8];
      for ( int i = 0; i < text.length; i++ ) {
      int tmp = text[i] ^ toSByte(i);
            // an index out of the table is replaced by a random value
            try {
        result[0] ^= SBOX[(tmp << 1 | tmp >> 7) ^ result[0]];
      } catch(Exception e1) {
        result[0] ^= (int) (Math.random() * SBOX.length);
      }
            try {
        result[1] ^= SBOX[(tmp << 2 | tmp >> 6) ^ result[1]];
      } catch(Exception e2) {
        result[1] ^= (int) (Math.random() * SBOX.length);
      }
            try {
        result[2] ^= SBOX[(tmp << 3 | tmp >> 5) ^ result[2]];
      } catch(Exception e3) {
        result[2] ^= (int) (Math.random() * SBOX.length);
      }
            try {
        result[3] ^= SBOX[(tmp << 4 | tmp >> 4) ^ result[3]];
            }catch(Exception e4) {
        result[3] ^= (int) (Math.random() * SBOX.length);
      }
      }

      try {
        return  byteArr_2_Long(result, clientManager);
      } catch (Exception ex) {
        return new Random().nextLong();
      }
    }

    /**
     * Evaluate arcsine operator.
     * Returns the arc sine of an operand.
     *
     * @param arg1 an argument
     * @return      arcsine
     */
    static protected NUM_TYPE eval_op_asin(NUM_TYPE arg1) {
        if ( arg1 == null ) {
            return null;
        }

        //get ClientManager from arg1
        ClientManager clientManager = arg1.getClientManager();

        // unit
        NUM_TYPE res = new NUM_TYPE(clientManager);
        double f = arg1.to_double();

        // asin of arg1
        if ( (f <= 1) && (f >= -1) ) {
            f = Math.asin(f);
            res = from_double(f, clientManager);
        } else {
            res = from_double(0L, clientManager);
        }

        return res;
    }

    /**
     * from_a <span class="lab">protected</span>
     * Sets the value from a plain numeric string.
     * @param text a string, which contains a numeric value to set
     */
    protected void num_4_a_std(String text) {
        String digits = "";

        int dec = 0;          // significant digits before the decimal point
        int nonZero = 0;      // significant digits
        int countBytes = 0;   // zeros after the decimal point before the first significant digit

        boolean decEO = false; // decimals EO

        boolean isDigit;

        boolean negative = false;  // minus sign found

        for ( int i = 0; i < text.length(); ++i ) {
            char ch = text.charAt(i);
            isDigit = utilStrByteMode.isDigit(ch);

            if ( isDigit ) { // analysis digits
                if (  nonZero > 0 || ch != '0' ) {
                    ++nonZero;
                    digits += ch;

                    if ( !decEO ) {
                        dec++;
                    }
                }
                else if ( decEO ) {
                    countBytes++;
                }
            } else if ( ch == DECIMALCHAR ) {
                decEO = true;
            } else if ( ch == '-' ) {
                negative = true;
            }
        }

        NUM_ZERO();

        if ( nonZero == 0 ) {
            return;
        }

        int pos;
        // an odd number of digits puts a single digit into the first byte
        if ( ((dec + countBytes) & 1) != 0 ) {
            data_[1] = (byte) (digits.charAt(0) - '0');
            pos = 1;
        } else {
            pos = 0;
        }

        int bytePos = 1 + pos;
        int max = Math.min(nonZero, (SIGNIFICANT_NUM_SIZE - 1) * 2 - pos);

        while ( pos < max ) {
            byte hi = toSByte(digits.charAt(pos++) - '0');
            byte lo = toSByte(pos < max ? digits.charAt(pos++) - '0' : 0);
            data_[bytePos++] = toSByte(toUByte(hi) * 10 + toUByte(lo));
        }

        if ( dec > 0 ) {
            data_[0] = toSByte(EXP_BIAS + ((dec + 1) >> 1));
        } else {
            data_[0] = toSByte(EXP_BIAS - (countBytes >> 1));
        }

        if ( negative ) {
            data_[0] |= SIGN_MASK;
        }
    }

    /**
     * Evaluate arc tangent operator.
     * @param arg1 an argument
     * @return      arc tangent
     */
    static protected NUM_TYPE eval_op_atan(NUM_TYPE arg1) {
        if ( arg1 == null ) {
            return null;
        }

        //get ClientManager from arg1
        ClientManager clientManager = arg1.getClientManager();

        // unit
        NUM_TYPE res = new NUM_TYPE(clientManager);

        // atan(arg1)
        return from_double(Math.atan(arg1.to_double()), clientManager);
    }

    /**
     * a(string) to get a long from a string.
     *
     * @param text a string, which contains a long value to set
     * @return result of conversion string to long
     */
    protected int a_2_long(String text) {
        int result = 0;

        // non-digit characters are skipped
        for ( int i = 0; i < text.length(); i++ )  {
            if ( utilStrByteMode.isDigit(text.charAt(i)) ) {
                result = result * 10 + (text.charAt(i) - '0');
            }
        }

        return result;
    }

    /**
    * Constructor of <span class="lab">protected</span>. Initializes fields.
    *
    * @param clientManager The reference to the associated client manager instance
    */


    protected NUM_TYPE(ClientManager clientManager) {
        initConst(clientManager);
        NUM_ZERO();
        this.utilStrByteMode = clientManager.getUtilStrByteMode();
    }

    /**
     * Constructor of <span class="lab">protected</span>. Intitalizes fields
     * from a hex string
     *
     * @param hexStr        the string
     * @param clientManager The reference to the associated client manager instance
     */
      protected NUM_TYPE(String hexStr, ClientManager clientManager) {
        initConst(clientManager);
        String byteHex;

        for (int i = 0; i < SIGNIFICANT_NUM_SIZE; i++) {
          byteHex = hexStr.substring(i * 2, i * 2 + 2);

          data_[i] = (byte) Integer.parseInt(byteHex, 16);
        }
    }

    /**
    * Constructor of <span class="lab">protected</span>. Initializes fields
   * with bytes
    *
    * @param value         a piece of arrays
    * @param offset        offset in arrays
    * @param len           length
    * @param clientManager The reference to the associated client manager instance
   */


    protected NUM_TYPE(byte[] value, int offset, int len, ClientManager clientManager) {
        this(clientManager);

        for ( int i = 0 ; i < len; ++i ) {
            data_[i] = value[i + offset];
        }
    }

    /**
    * Constructor of <span class="lab">protected</span>. Initializes fields.
    * Opposite of getBytes
    *
    * @param bArray a piece of array
    * @param clientManager The reference to the associated client manager instance
    */


    protected NUM_TYPE(byte[] bArray, ClientManager clientManager) {
        this(bArray, 0, bArray.length, clientManager);
    }

    /**
     * Constructor of <span class="lab">protected</span>. Initializes fields
     * from an expression by PIC.
     *
     * @param text  a string from which the mask mask is derived.
     * @param pic    the appropriate PIC.
     * @param clientManager The reference to the associated client manager instance
     */
    protected NUM_TYPE(String text, PIC pic, ClientManager clientManager) {
        this(clientManager);
        from_a(text, pic);
    }


    /**
     * Constructor of <span class="lab">protected</span>. Copies the value
     * of another NUM_TYPE.
     *
     * @param expr  the NUM_TYPE to copy
     * @param clientManager The reference to the associated client manager instance
     */
    protected NUM_TYPE(NUM_TYPE expr, ClientManager clientManager) {
        this.initConst(clientManager);
        data_ = expr.data_.clone();
    }



    protected static int num_cmp(NUM_TYPE arg1, NUM_TYPE arg2) {
        if ( arg1 == null || arg2 == null ) return Integer.MIN_VALUE;
        int SIGNIFICANT_NUM_SIZE = arg1.getClientManager().getEnvironment().getSignificantNumSize();
        // Check the usage of long number
        if ( arg1.NUM_IS_LONG() ) {
            if ( arg2.NUM_IS_LONG() ) {
                int value1 = arg1.NUM_LONG();
                int value2 = arg2.NUM_LONG();
                // both args are NOT negative
                if ( value1 >= 0  && value2 >= 0 ) {
                    int result = value1 - value2;
                    if ( result == 0 ) return 0;
                    if ( result > 0 ) return 1;
                    return -1;
                }
                // one of the args is a negative long - convert to the standard format
                arg2.num_4_std_long();
            }
            arg1.num_4_std_long();
        } else if ( arg2.NUM_IS_LONG() ) {
            arg2.num_4_std_long();
        }

        byte sign = (byte) (arg1.data_[0] & SIGN_MASK);
        int result;
        result = sign != (byte) (arg2.data_[0] & SIGN_MASK) ? 1 : memcmp(arg1, 0, arg2, 0, SIGNIFICANT_NUM_SIZE);

        return sign != 0 ? -result : result;
    }

    /**
     * HI_CHAR <span class="lab">private</span>
     * @param a int
     * @return the second byte
     */
    private int HI_CHAR(int a) {
        return (a & 0xff00) >> 8;
    }

    /**
     * from_float<span class="lab">protected</span>
     * @param f double value to construct
     * @return result of conversion double to NUM_TYPE
     */
     private static NUM_TYPE from_double(double f, ClientManager clientManager) {
        return storage_mg_4_float(8, double_2_ByteArray(f), clientManager);
    }

    protected boolean NUM_IS_LONG() { // access to num_is_long flag
        if ( data_[0] == NUM_LONG_TYPE ) return true;
        return false;
    }

    /**
    * from_n  <span class="lab">protected</span>
    * @return the int value of the number
    */
    protected int NUM_2_LONG() {
        if ( NUM_IS_LONG() ) {
            return NUM_LONG();
        }
        return num_2_long();
    }

    /**
     * min_long
     * @return NUM_TYPE
     */
    static protected NUM_TYPE MinLONG(ClientManager clientManager) {
        NUM_TYPE res = new NUM_TYPE(clientManager);
        byte[] arr  = res.data_;
        arr[0] = 0x45;
        arr[1] = 0x15;
        arr[2] = 0x2f;
        arr[3] = 0x30;
        arr[4] = 0x24;
        arr[5] = 0x30;
        return res;
    }

    /**
     * MK_LONG  <span class="lab">private</span>
     * @param hi a short view to set
     * @param lo a short view to set
     * @return the combined long value
     */
    private static long MK_LONG(int hi, int lo) {
        return Long.parseLong(Long.toString(((long) hi << 16) | lo));
    }


    // to_a_pic - print a number to a string by PIC
    //
    protected String to_a_pic(PIC pic) {
        char[] buffer = new char[128];
        int maskSize = pic.getMaskSize();
        boolean positive = !(pic.isNegative() && num_is_neg());
        int prefixLen = positive ? pic.getPosPref_().length() : pic.getNegPref_().length();
        int suffixLen = positive ? pic.getPosSuff_().length() : pic.getNegSuff_().length();
        boolean left = pic.isLeft();
        boolean padFill = pic.padFill();
        int maskChars = pic.getMaskChars();
        char[] mask = pic.getMask().substring(0, maskSize).toCharArray();

        // right aligned numbers without mask characters are written directly into the mask
        boolean inMask = !left && maskChars <= 0;
        char[] out = inMask ? mask : buffer;
        int start = prefixLen;
        int len = maskSize - prefixLen - suffixLen;
        char[] numBuf = new String(out, start, out.length - start).toCharArray();
        int pos;

        if ( NUM_IS_LONG() ) {
            pos = num_l_2_str(NUM_LONG(), numBuf, len, pic);
        } else {
            pos = to_str(numBuf, len, pic);
        }

        for ( int i = start; i < out.length; i++ ) {
            out[i] = numBuf[i - start];
        }

        if ( pos < maskChars ) {
            char[] filled = new char[maskSize];
            for ( int i = 0; i < maskSize; i++ ) {
                filled[i] = pos == ZERO_FILL ? pic.getZeroPad() : '*';
            }
            return new String(filled);
        }

        if ( maskChars > 0 ) {
            pos -= maskChars;
            start += maskChars;
            len -= maskChars;
        }

        char pad;
        if ( padFill ) {
            pad = pic.getPad();
            if ( left ) {
                for ( int i = 0; i < pos; i++ ) {
                    out[start + len + i] = pad;
                }
                start += pos;
            } else {
                for ( int i = 0; i < pos; i++ ) {
                    out[start + i] = pad;
                }
            }
        } else {
            pad = ' ';
            start += pos;
            len -= pos;
        }

        if ( suffixLen > 0 ) {
            String suffix = positive ? pic.getPosSuff_() : pic.getNegSuff_();
            if ( suffixLen != 1 ) {
                for ( int i = 0; i < suffixLen; i++ ) {
                    out[start + len + i] = suffix.charAt(i);
                }
            } else {
                out[start + len] = suffix.charAt(0);
            }
            len += suffixLen;
        }

        if ( prefixLen > 0 ) {
            start -= prefixLen;
            len += prefixLen;
            String prefix = positive ? pic.getPosPref_() : pic.getNegPref_();
            if ( prefixLen != 1 ) {
                for ( int i = 0; i < prefixLen; i++ ) {
                    out[start + i] = prefix.charAt(i);
                }
            } else {
                out[start] = prefix.charAt(0);
            }
        }

        if ( !padFill ) {
            if ( left ) {
                for ( int i = 0; i < pos; i++ ) {
                    out[start + len + i] = pad;
                }
            } else {
                start -= pos;
                for ( int i = 0; i < pos; i++ ) {
                    out[start + i] = pad;
                }
            }
        }

        if ( inMask ) {
            return new String(out);
        }

        if ( maskChars == 0 ) {
            return new String(out, start, maskSize);
        }

        // put the characters into the mask placeholders
        for ( int i = 0; i < maskSize; i++ ) {
            if ( mask[i] == PIC_N ) {
                mask[i] = out[start++];
            }
        }

        return new String(mask);
    }

   /**
    * set_n  <span class="lab">protected</span>
    * Stores an int value in the long format.
    *
    * @param value an int value to set
    */
    protected void NUM_4_LONG(int value) {
        String hex;
        NUM_ZERO();

        if ( value != 0 ) {
            hex = Integer.toHexString(value);

            if ( value > 0 ) {
                hex = INT_ZERO_HEX.substring(hex.length()) + hex;
            }

            // low byte first
            data_[1] = toSByte(Integer.parseInt(hex.substring(6, 8), 16));
            data_[2] = toSByte(Integer.parseInt(hex.substring(4, 6), 16));
            data_[3] = toSByte(Integer.parseInt(hex.substring(2, 4), 16));
            data_[4] = toSByte(Integer.parseInt(hex.substring(0, 2), 16));
        }
    }

    protected String to_a(PIC pic) {
        return to_a_pic(pic);
    }

   /**
    * num_l_m  <span class="lab">public</span>
    * Retrieves the int value stored in the long format.
    *
    * @return resulting int
    */
    protected int NUM_LONG() {
        int ret;
        int bytes = 4;
        String s;
        String r = "";

        boolean oneFound;
        boolean sign_was;

        if (data_[1] == 0 && data_[2] == 0 && data_[3] == 0 && data_[4] == SIGN_MASK){  // the number -2^31
          return Integer.MIN_VALUE;
        }


        //create bit number (31..0)
        String digit;

        for ( int n1 = bytes + 1; n1 > 1; n1-- ) {

            digit = Integer.toBinaryString(data_[n1 - 1]);

            if ( digit.length() < 8 ) s = BYTE_ZERO_BIT.substring(digit.length()) + digit;
            else s = digit.substring(digit.length() - 8);

            r += s;
        }

        s = r;
        sign_was = num_is_neg();

        if ( sign_was ) {
            // two's complement of the bit string
            oneFound = false;
            r = "";

            for ( int n1 = bytes * 8 - 1; n1 >= 0; n1-- ) {
                if ( s.charAt(n1) == '1' ) {
                    if ( oneFound ) {
                        r = "0" + r;
                    } else {
                        r = "1" + r;
                        oneFound = true;
                    }
                } else if ( oneFound ) {
                    r = "1" + r;
                } else {
                    r = "0" + r;
                }
            }
        } else {
            r = s;
        }
        // return value
        ret = Integer.parseInt(r, 2);
        ret = sign_was ? -ret : ret;
        return ret;
    }

    /**
     * max_long
     * @return NUM_TYPE
     */
    static protected NUM_TYPE MaxLONG(ClientManager clientManager) {
        NUM_TYPE res = new NUM_TYPE(clientManager);
        byte[] arr  = res.data_;
        arr[0] = 0x45;
        arr[1] = 0x15;
        arr[2] = 0x2f;
        arr[3] = 0x30;
        arr[4] = 0x24;
        arr[5] = 0x2f;
        return res;
    }

    /**
     * Sets the number to the long zero.
     */
        protected void NUM_ZERO() { // set by zero
        setZero(true);
    }

    /**
     * double_2_ByteArr  <span class="lab">private</span>
     * @param value a double presentation
     * @return the bits of the double, low byte first
     */
    private static byte[] double_2_ByteArray(double value) {
        byte[] bytes = new byte[8];
        long longBits = Double.doubleToLongBits(value);

        String hexRepr = Long.toHexString(longBits);

        if ( longBits != 0 ) {
            for ( int i = 0; i < bytes.length; i++ ) {
                String hex = hexRepr.substring(i*2, i*2+2);
                int value_toUByte = Integer.parseInt(hex, 16);
                bytes[bytes.length-1-i] = toSByte(value_toUByte);
            }
        }
        return bytes;
    }

    protected String toDisplayValue(PIC pic) {
        return to_a(pic).trim();
    }

    /**
     * storage_mg_4_double <span class="lab">private</span>
     * @param size 4 for float, 8 for double
     * @param src byte array represantation of float / double
     * @return NUM_TYPE value of float / double
     */
     private static NUM_TYPE storage_mg_4_float(int size, byte[] src, ClientManager clientManager) {
        int i2 = 0;
        int signByte = 0;
        int[] src2 = new int[src.length];
        for (i2 = 0; i2 < src.length; i2++) {
            src2[i2] = toUByte(src[i2]);
        }
        long exp, bias;
        long mantHigh;
        long mantLow;

        signByte = src2[size - 1];
        if ( size == 4 ) {
            exp = ((src2[2] >> 7) & 0x01) | ((src2[3] & 0x7F) << 1);
            bias = 150;
            mantHigh = 0;
            mantLow = MK_LONG(MK_SHRT(0, src2[2] | 0x80 ), MK_SHRT(src2[1], src2[0]));
        } else {
            exp = ((src2[7] & 0x7F) << 4) | ((src2[6] >> 4) & 0x0F);
            bias = 1075;
            mantHigh = MK_LONG(MK_SHRT(0, src2[6]&0x0f | 0x10), MK_SHRT(src2[5], src2[4]));
            mantLow = MK_LONG(MK_SHRT(src2[3], src2[2]), MK_SHRT(src2[1], src2[0]));
        }
        return storage_num_4_fld_flt(mantHigh, mantLow, 18, signByte, bias, exp, clientManager);
     }

    /**
     * Checks whether the number is zero.
    */
    protected boolean num_is_zero( ) {
        if ( NUM_IS_LONG() ) { // num_is_long
            if ( NUM_LONG() != 0 ) {
                return false;
            }
        } else if (data_[0] != 0 ) {
            return false;
        }

        return true;
    }

    /**
     * storage_num_4_fld_flt <span class="lab">private</span>
     * creates Number representation of mantiss/exp double/float
     * @param mantHigh high part of the mantissa
     * @param mantLow low part of the mantissa
     * @param dig decimals to round to
     * @param signByte the byte holding the sign bit
     * @param bias the exponent bias
     * @param exp the binary exponent
     * @return NUM_TYPE result representation of input params
     */
    private static NUM_TYPE storage_num_4_fld_flt(long mantHigh, long mantLow, int dig, int signByte, long bias, long exp, ClientManager clientManager) {

        byte[][] glob_pow_2 =   {{(byte) 65, (byte) 1},
                                 {(byte) 65, (byte) 16},
                                 {(byte) 66, (byte) 2, (byte) 56},
                                 {(byte) 66, (byte) 40, (byte) 96},
                                 {(byte) 67, (byte) 6, (byte) 55, (byte) 36},
                                 {(byte) 68, (byte) 1, (byte) 4, (byte) 85, (byte) 76},
                                 {(byte) 68, (byte) 16, (byte) 77, (byte) 72, (byte) 16},
                                 {(byte) 69, (byte) 2, (byte) 68, (byte) 43, (byte) 54, (byte) 56},
                                 {(byte) 69, (byte) 42, (byte) 94, (byte) 96, (byte) 72, (byte) 96},
                                 {(byte) 70, (byte) 6, (byte) 87, (byte) 19, (byte) 47, (byte) 67, (byte) 36},
                                 {(byte) 71, (byte) 1, (byte) 9, (byte) 95, (byte) 11, (byte) 62, (byte) 77, (byte) 76},
                                 {(byte) 71, (byte) 17, (byte) 59, (byte) 21, (byte) 86, (byte) 4, (byte) 44, (byte) 16},
                                 {(byte) 72, (byte) 2, (byte) 81, (byte) 47, (byte) 49, (byte) 76, (byte) 71, (byte) 6, (byte) 56},
                                 {(byte) 72, (byte) 45, (byte) 3, (byte) 59, (byte) 96, (byte) 27, (byte) 37, (byte) 4, (byte) 96},
                                 {(byte) 73, (byte) 7, (byte) 20, (byte) 57, (byte) 59, (byte) 40, (byte) 37, (byte) 92, (byte) 79, (byte) 36}}; // 2^(4*i), i<= 14

        byte[][] glob_pow_2_nm = {{(byte) 65, (byte) 1},
                                  {(byte) 65, (byte) 2},
                                  {(byte) 65, (byte) 4},
                                  {(byte) 65, (byte) 8}}; // 2^i, i<= 3, for fractional

        NUM_TYPE res = new NUM_TYPE(clientManager);
        NUM_TYPE res2 = new NUM_TYPE(clientManager);

        int iExp = (int) exp;

        // zero exponent gives 0
        if ( iExp == 0 ) {
            res2.NUM_ZERO();
            return res2;
        }

        // mantissa = mantHigh * 2^32 + mantLow
        res2.num_4_ulong(mantLow);
        if ( mantHigh != 0 ) {
            res.num_4_ulong(mantHigh);
            res2 = add(mul(res, new NUM_TYPE(glob_pow_2[8], clientManager)), res2);
        }
        // exponent for mul order
        int shift = (int) (iExp - bias);

        if ( shift < 0 ) {
            int m = -shift;

            for (; m >= 60; m -= 56 ){
                res2 = div(res2, new NUM_TYPE(glob_pow_2[14], clientManager));
            }

            res2 = div(res2, mul(new NUM_TYPE(glob_pow_2[m >> 2], clientManager), new NUM_TYPE(glob_pow_2_nm[m & 3], clientManager)));
        } else {    // positive

            if ( shift >= 60 ) {
                res2.NUM_ZERO();
                return res2;
            }
            res2 = mul(res2, mul(new NUM_TYPE(glob_pow_2[shift >> 2], clientManager), new NUM_TYPE(glob_pow_2_nm[shift & 3], clientManager)));
        }

        if ( (signByte & SIGN_MASK) != 0 ) {
            res2.data_[0] |= SIGN_MASK;
        }

        res2.round(dig);
        return res2;
    }

    protected static class OperData {
        protected byte NUM_Exp1_ = 0;
        protected byte NUM_Exp2_ = 0;
        protected int NUM_Diff_ = 0;

        public OperData() {}
    }
}
