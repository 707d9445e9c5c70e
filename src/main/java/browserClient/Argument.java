/*
 * Holds one argument of an expression call: a field, an expression, or a constant value taken from
 * one of those. fillData reads server text to set the type and find the field or expression, and
 * buildXML writes it back in the same "E:id" or "F:task,id" form. getValue, setValueToField and
 * toURL read the value at call time, evaluating the expression or reading the field each time, so
 * they follow later changes. The copy constructor stores the source's current value and null flag
 * in a 'V' argument.
 */
package browserClient;

/**
 * Contains an expression's argument
 * There are three kinds of arguments:
 * - field
 * - constant
 * - expression
 */
public class Argument implements ConstInterface, ExpressionInterface{

    /**
     * type of argument
     * could be one of the legal types:
     * 'E' - expression
     * 'F' - field
     * 'V' - constant value
     */
    private char type;

    /**
     * field reference or null
     */
    private Field fld;

    /**
     * expression reference or null
     */
    private Expression exp;

    /**
     * constant value, in mgrl format, except for AlphaB, Blob,... fields (formatted)
     */
    private String value;

/**
 * boolean is return field/expression had null-value
 */
private boolean valueIsNull;

    /**
     * a reference to client manager
     */
    private final ClientManager clientManager;


    /**
     * Get the formatted value from an Argument object
     */
    protected String getValue(char fieldType, int fieldLen) {
        // A 'V' argument returns its stored value unchanged, while 'E' and 'F' overwrite value
        // with a fresh result, so the last result is also kept. Any other type, including 0 before
        // fillData runs, yields null.
        switch (type){
            case ARG_TYPE_VALUE:
                break;
            case ARG_TYPE_EXP:
                value = exp.evaluate(fieldType, fieldLen);
                // if expression returned null, value should be empty string
                if (value == null) value = "";
                break;
            case ARG_TYPE_FIELD:
                value = fld.getValue(true);
                break;
            default:
                return null;
        }
        return value;
    }

    /**
     * C'tor
     * @param client reference to client manager
     */
    protected Argument(ClientManager client){
        clientManager = client;
        // Type 0 marks an argument that is not filled yet: getValue returns null and
        // setValueToField does nothing until fillData sets a type.
        type = 0;
        fld = null;
        exp = null;
    }

    /**
     * copy constructor
     * @param src a source Argument object
     * @param client reference to client manager
     */
    protected Argument(Argument src, ClientManager client){
        clientManager = client;
        // A copy is always a constant evaluated once here, so later changes to the source field or
        // expression do not reach it. Only 'E' and 'F' sources are accepted, so copying a 'V' or
        // unfilled argument throws an Error.
        type = ARG_TYPE_VALUE;
        switch (src.type){
            case ARG_TYPE_EXP:
                value = src.exp.evaluate(' ', 255); //don't need type and largest size id dynamic expression
                // A null result is stored as "" but valueIsNull stays true, so toURL and
                // setValueToField still report it as null.
                valueIsNull = (value == null);
                if (valueIsNull) value = "";
                break;
            case ARG_TYPE_FIELD:
                value = src.fld.getValue(true); //'true' means to value in mgRL format
                valueIsNull = src.fld.isNull();
                break;
            default:
                throw new Error ("in Argument.Argument(): illegal source Argument type!");
        }
    }

    /**
     * get expression from an Argument object
     * @return reference to an expression or null
     */
    protected Expression getExp(){
        if (type == ARG_TYPE_EXP) return exp;
        return null;
    }

    /**
     * create String of arg:type-value
     * @param sb all args buffer
     */
    protected void toURL(StringBuffer sb){
        String val = null;
        String mask = null;
        char Type = ' ';

        boolean isNull = false;
        PIC pic = null;

        // Output is "-", a type letter and the display text; a null value gives only "-U" and no
        // text.
        switch(type){
            case ARG_TYPE_VALUE:// in mgRL format
                val = value;
                isNull = valueIsNull;
                Type = DATA_TYPE_ALPHA;
                break;
            case ARG_TYPE_EXP:
                // we have to return the expression value, in its current type
                Expression.ReturnValue temp = exp.evaluate(2000);
                val = temp.mgVal;
                isNull = val == null;
                if (!isNull) Type = temp.type;
                break;
            case ARG_TYPE_FIELD:
                isNull = fld.isNull();
                if (!isNull) {
                    val = fld.getValue(false); //false mean keep alignment
                    Type = fld.getType();
                }
                break;
        }
        if (isNull){ // one of the arguments return a Null value
            sb.append("-U");
            return;
        }

        // 'A', 'D', 'O' and 'T' are all tagged "-A" and 'B' is tagged "-L", each with its own mask
        // and picture; 'N' writes its number directly. Any other letter appends no tag.
        switch(Type){
            case DATA_TYPE_ALPHA:
                mask = "";
                // The alpha picture length is the value's byte length from lenB, so a value of 7
                // bytes gives PIC("7", 'A').
                int len = clientManager.getUtilStrByteMode().lenB(val);
                pic = new PIC(len+"", STORAGE_ATTR_ALPHA, clientManager);
                sb.append("-A");
                break;

            case DATA_TYPE_LOGICAL:
                mask = new String("TRUE,FALSE");
                pic = new PIC("5", STORAGE_ATTR_LOGICAL, clientManager);
                sb.append("-L");
                break;
            case DATA_TYPE_DATE:
                mask = "";
                pic = new PIC("DDMMYYYY", STORAGE_ATTR_DATE, clientManager);
                sb.append("-A");
                break;
            case DATA_TYPE_NUMERIC:
                //check if the number is a decimal number
                //representing a long
                NUM_TYPE number = new NUM_TYPE(val, clientManager);
                NUM_TYPE tmpNumber = new NUM_TYPE(val, clientManager);
                number.round(0); //0 decimal places
                if (NUM_TYPE.num_cmp(number, tmpNumber) == 0)

                    sb.append("-N" + tmpNumber.NUM_2_LONG());
                else //a real number
                    sb.append("-D" + tmpNumber.to_double());
                break;
            case DATA_TYPE_BLOB:
                mask = "";
                pic = new PIC("", STORAGE_ATTR_BLOB, clientManager);
                sb.append("-A"); //send as alpha type
                break;
            case DATA_TYPE_TIME:
                mask = "";
                pic = new PIC("HHMMSS", STORAGE_ATTR_TIME, clientManager);
                sb.append("-A"); //send as alpha type
                break;
        }
        // Numbers were written above; the other types are converted to display text with the
        // chosen mask and picture, then trimmed with XMLparser.rtrim before they are appended.
        if (Type != DATA_TYPE_NUMERIC) {
            	val = clientManager.getDisplayConvertor().mg2disp(val, mask, pic);
            	val = XMLparser.rtrim(val);
            	sb.append(val);
        }
    }

    /**
     * get field from an Argument object
     * @return reference to a field or null
     */
    protected Field getField(){
        if (type == ARG_TYPE_FIELD) return fld;
        return null;
    }

    /**
     * set value of argument to a field.
     * Note that this funcrion changed "dataCrrent" status and even "dataChanged" status of the field.
     * The field changed will not be send to the server!
     * The funcrion will be usefull only if the field is not in parent and the change is needed due to change of selection event.
     * @param field the field we want to set the value to
     *
     */
    protected void setValueToField(Field field){
        String fldVal = null;
        boolean fldNull = false;

        // An expression is evaluated with the target field's own type and size. A null result
        // becomes "" with the null flag set, and an unfilled argument returns without touching the
        // field.
        switch(type){
            case ARG_TYPE_VALUE:// in mgRL format
                fldVal = value;
                fldNull = valueIsNull;
                break;
            case ARG_TYPE_EXP:
                fldVal = exp.evaluate(field.getType(), field.getSize());
                fldNull = (fldVal == null);
                if (fldNull) fldVal = "";
                break;
            case ARG_TYPE_FIELD:
                fldVal = fld.getValue(true); //'true' mean to value in mgRL format
                fldNull = fld.isNull();
                break;
            default:
                return;
        }
        field.setValueAndStartRcmp(fldVal, fldNull, true, false);
    }

    protected char getType(){
        return type;
    }

    /**
     * fill argumens with data received from the server
     * @param argData one argument as String
     * @param task reference to the relevant task
     */
    protected void fillData(String argData, Task task){
        // The text has a type letter at index 0, one separator character, then the payload:
        // "F:3,7" resolves field 7 of task "3" through the client's data table, not the task
        // passed in, and "E:12" resolves expression 12 of the given task. Other letters are logged
        // and no reference is set.
        type = argData.charAt(0);
        String rest = argData.substring(2);

        switch (type){
            case ARG_TYPE_FIELD:
                int splitter = rest.indexOf(',');
                String taskID = rest.substring(0, splitter);
                // A field entry without a comma makes indexOf return -1, so the substring call
                // throws.
                int fldID = Integer.parseInt(rest.substring(splitter + 1));
                fld = clientManager.getMgDataTab().getTaskByID(taskID).getField(fldID);
                break;
            case ARG_TYPE_EXP:
                exp = task.getExpById(Integer.parseInt(rest));
                break;
            default:
                clientManager.writeErrorToLog("in Argument.FillData() illegal type: " + argData);
                return;
        }
    }

    /**
     * builds arguments list for server request message
     */
    protected void buildXML(StringBuffer buff) {
        // Writes the same form that fillData reads. A 'V' or unfilled argument only logs an error
        // and appends nothing, though ArgumentsList.buildXML still adds its '$' separator.
        switch (type){
            case ARG_TYPE_EXP:
                buff.append("E:" + exp.getId());
                break;
            case ARG_TYPE_FIELD:
                buff.append("F:" + fld.getTask().getTaskId() + "," + fld.getId());
                break;
            default:
                clientManager.writeErrorToLog("in Argument.buildXML() illegal type: " + type);
                break;
        }
    }
}
