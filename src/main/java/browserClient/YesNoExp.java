/*
 * Holds a yes/no flag that is either a fixed boolean or a task expression: setVal picks which by
 * the string's first character, and getVal evaluates the expression when one is set and otherwise
 * returns the fixed value.
 */
package browserClient;

public class YesNoExp
{
    private boolean value;
    private Expression exp;

    protected YesNoExp (boolean value)
    {
        this.value=value;
        exp=null;
    } // protected YesNoExp (boolean value)

    protected boolean isServerExp()
    {
        if (exp!=null) return (exp.computedByServerOnly());
        return (false);
    }

    protected boolean isClientExp()
    {
        if (exp!=null) return (exp.computedByClientOnly());
        return (false);
    }

    protected void setVal(Task ts, String val)
    {
        switch (val.charAt(0)) {
            case 'N' :
            {
                value=false;
                break;
            }
            case 'Y' :
            {
                value=true;
                break;
            }
            // Any other leading character is read as an expression id by XMLparser.getInt, which
            // strips surrounding quotes; with a null task, exp keeps its earlier value.
            default : {
                int id=XMLparser.getInt(val);
                if (ts!=null) exp=ts.getExpById(id);
            }
        } // switch val.charAt(0)
    } // protected void setVal (Task ts, String val)

    protected boolean getVal ()
    {
        if (exp!=null) return (DisplayConvertor.toBoolean(exp.evaluate(ExpressionInterface.STORAGE_ATTR_LOGICAL, 0)));
        else return (value);
    }
}
