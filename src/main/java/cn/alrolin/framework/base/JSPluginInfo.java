/*
 * Holds a script plugin's data: name, UUID, purchase token, its code as text or raw bytes,
 * encrypted payload fields, and editable lists of actions, conditions and key/value variables. The
 * create methods build the lists lazily; the count methods report 0 while a list is null, though
 * the list getters then return null. mIsBinary follows whichever of setBinary, setCode or
 * setEncryptedData ran last.
 */
package cn.alrolin.framework.base;

import androidx.annotation.NonNull;

import cn.alrolin.ltlibrary.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JSPluginInfo implements Cloneable {

    private String binaryEncryptKey;
    private String encryptKey;
    private String encryptedData;
    private String encryptedKeyNew;
    private List<PluginAction> mActions;
    /**
     * Transient, so Java serialization skips the raw bytes and a deserialized copy has null here.
     */
    private transient byte[] mBinary;
    private String mCode;
    private List<PluginCondition> mConditions;
    private String mName;
    private boolean mIsBinary = false;
    private String mUUID;
    private List<Pair> mVariables;
    private String purchaseToken;

    public void deleteVariable(Pair variable)
    {
        if (mVariables != null)
        {
            mVariables.remove(variable);
        }
    }

    /**
     * Removes only the first entry with this key; createVariable keeps keys unique, so one removal
     * is enough for lists built that way.
     */
    public void deleteVariable(String key)
    {
        if (mVariables != null)
        {
            for (int i=0; i<mVariables.size();i++)
            {
                Pair p = mVariables.get(i);
                if (p.getKey().equals(key))
                {
                    mVariables.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Clears the code, the bytes and the two key fields, but leaves encryptedData,
     * encryptedKeyNew, mIsBinary and the lists untouched.
     */
    public void cleanData()
    {
        mBinary = null;
        mCode = "";
        encryptKey = "";
        binaryEncryptKey = "";
    }

    @Override
    @NonNull
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void createAction(String actionName)
    {
        if (mActions == null)
            mActions = new ArrayList();
        PluginAction newAction = new PluginAction();
        newAction.setName(actionName);
        // Nothing is added when the list already holds an action equal to this one by
        // PluginAction's equals.
        if (!mActions.contains(newAction))
            mActions.add(newAction);
    }

    public void createCondition(String conditionName)
    {
        if (mConditions == null)
            mConditions = new ArrayList();
        PluginCondition condition = new PluginCondition();
        condition.setName(conditionName);
        if (!mConditions.contains(condition))
            mConditions.add(condition);
    }

    public void createVariable(String key, String value)
    {
        if (mVariables == null)
            mVariables = new ArrayList();

        // Every entry with this key is removed before the new pair is appended, so each key
        // appears once and an updated key moves to the end of the list.
        Iterator it = mVariables.iterator();
        while (it.hasNext())
        {
            Pair p = (Pair)it.next();
            if (p.getKey().equals(key))
            {
                it.remove();
            }
        }
        mVariables.add(new Pair(key, value));
    }

    /**
     * Expects the actions list to exist already, as after createAction or setActions; the same
     * holds for conditions below.
     */
    public void deleteAction(PluginAction action)        {
        this.mActions.remove(action);
    }

    public void deleteCondition(PluginCondition condition)        {
        this.mConditions.remove(condition);
    }

    public int getActionCount()        {
        return this.mActions == null ? 0 : this.mActions.size();
    }

    public List<PluginAction> getActions()        {
        return this.mActions;
    }

    public byte[] getBinary()        {
        return this.mBinary;
    }

    public String getBinaryEncryptKey()        {
        return binaryEncryptKey;
    }

    public String getCode()        {
        return this.mCode;
    }

    public int getConditionCount()        {
        return this.mConditions == null ? 0 : this.mConditions.size();
    }

    public List<PluginCondition> getConditions()        {
        return this.mConditions;
    }

    public String getEncryptKey()   {
        return encryptKey;
    }

    public String getEncryptedData()  {
        return encryptedData;
    }

    public String getEncryptedKeyNew()  {
        return encryptedKeyNew;
    }

    public String getName()        {
        return this.mName;
    }

    public String getPurchaseToken()        {
        return this.purchaseToken;
    }

    public String getUUID()        {
        return this.mUUID;
    }

    public int getVariableCount()        {
        return this.mVariables == null ? 0 : this.mVariables.size();
    }

    public List<Pair> getVariables()        {
        return this.mVariables;
    }

    public boolean isBinary()        {
        return this.mIsBinary;
    }

    public void setActions(List<PluginAction> list)        {
        this.mActions = list;
    }

    /**
     * Marks the plugin as binary; mCode is left as it was.
     */
    public void setBinary(byte[] raw)        {
        this.mBinary = raw;
        this.mIsBinary = true;
    }

    /**
     * Stores the text in mCode without touching mIsBinary, unlike setCode, which clears the flag.
     */
    public void setBinaryBase64(String key)        {
        this.mCode = key;
    }

    public void setBinaryEncryptKey(String key)        {
        this.binaryEncryptKey = key;
    }

    public void setCode(String str)        {
        this.mCode = str;
        this.mIsBinary = false;
    }

    public void setConditions(List<PluginCondition> list)        {
        this.mConditions = list;
    }

    public void setEncryptKey(String key)    {
        this.encryptKey = key;
    }

    public void setEncryptedData(String data, String key, boolean isBinary)        {
        this.encryptedData = data;
        this.mIsBinary = isBinary;
        this.encryptedKeyNew = key;
    }

    public void setName(String str)        {
        this.mName = str;
    }

    public void setPurchaseToken(String token)    {
        this.purchaseToken = token;
    }

    public void setUUID(String uuid)        {
        this.mUUID = uuid;
    }
}
