/*
 * Holds the arguments of one expression call as an array of Argument objects. fillList builds them
 * from '$'-separated server text, and buildXML writes them back with the same separator. toURL
 * joins each argument's URL form with commas, and getArgValue reads one value by position. The
 * copy constructor turns every argument into a constant.
 */
package browserClient;

import java.util.StringTokenizer;

/**
 * This is the list of arguments for expression invocation
 */
public class ArgumentsList implements ConstInterface{

    /**
     * list of objects so far
     */
    private Argument list[];

    /**
     * a reference to client manager
     */
    private final ClientManager clientManager;

    /**
     * C'tor
     * @param client reference to client manager
     */
    protected ArgumentsList(ClientManager client){

        clientManager = client;
    }

    /**
     * copy constructor
     * @param src source arguments list
     */
    protected ArgumentsList(ArgumentsList src, ClientManager client){
        this(client);
        // A null source leaves list null, which getSize reports as 0.
        if (src == null){
            list = null;
            return;
        }
        list = new Argument[src.getSize()];
        for (int i=0; i<list.length; i++) list[i] = new Argument(src.getArg(i), clientManager);
    }

    /**
     * gets the argument at a position
     * @return the argument, null if invalid position
     */
    protected Argument getArg(int pos){
        // The position is range-checked, but list must already be filled or copied, since a null
        // list makes list.length throw.
        if (pos < 0 || pos >= list.length) return null;
        return list[pos];
    }

    /**
     * converts the list of arguments into string to be sent by URL to server
     * format -
     * arg1-type-value,arg2-type-value,...
     */
    protected String toURL(){
        StringBuffer sb = new StringBuffer();
        // The loop uses getSize, so a list that was never filled gives an empty string.
        for (int i=0; i<getSize(); i++){
            if (i>0) sb.append(",");
            list[i].toURL(sb);
        }
        return sb.toString();
    }

    /**
     * separates received string to single arguments to create a list of argument objects
     */
    protected void fillList(String xmlData, Task task){
        // separates the string using $ as a separator
        StringTokenizer st = new StringTokenizer(xmlData, "$");
        // StringTokenizer skips empty tokens, so "E:1$$E:2" gives two arguments and an empty
        // string gives a zero-length array.
        int numOfExp = st.countTokens();
        list = new Argument[numOfExp];
        String argText = null;
        for (int i=0; i<numOfExp; i++){
            Argument arg = new Argument(clientManager);
            argText = st.nextToken();
            arg.fillData(argText, task);
            list[i] = arg;
        }

    }

    /**
     * get the size of the list of objects
     * @return the amount of objects in list
     */
    protected int getSize(){
        return (list == null)?0:list.length;
    }

    /**
     * get the value from the argument in arg List
     * @param pos position of the argument
     * @return the value all ready formated
     */
    protected String getArgValue(int pos, char fieldType, int fieldLen){
        Argument arg = getArg(pos);
        if (arg == null) return null;
        return arg.getValue(fieldType, fieldLen);
    }

    /**
     * builds arguments list for server request message
     *
     */
    protected void buildXML(StringBuffer buff) {
        // This reads list.length directly, unlike toURL, so it needs a filled list.
        for (int i=0; i<list.length; i++){
            if (i > 0) buff.append('$');
            list[i].buildXML(buff);
        }
    }

}
