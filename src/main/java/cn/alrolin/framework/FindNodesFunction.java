/*
 * Script callback that runs a node selection on its arguments through ScriptBridge.selectNodes and
 * returns every match, converted to a JS object, in a JS array.
 */
package cn.alrolin.framework;

import cn.alrolin.framework.base.NodeInfo;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaCallback;
import com.quickjs.JSContext;

import java.util.List;

public final class FindNodesFunction implements JavaCallback {

    public final ScriptBridge scriptBridge;

    public final AETask aeTask;

    public final JSContext jsContext;

    public FindNodesFunction(AETask aeTask, ScriptBridge scriptBridge, JSContext jsContext) {
        this.scriptBridge=scriptBridge;
        this.aeTask=aeTask;
        this.jsContext=jsContext;
    }

    @Override
    public Object invoke(JSObject receiver, JSArray arguments) {
        // Returns null when no task is running. Otherwise it returns an array, which is empty when
        // selectNodes finds nothing or returns null.
        if (aeTask!=null && aeTask.isRunning()) {
            List<NodeInfo> list=ScriptBridge.selectNodes(scriptBridge,aeTask, arguments);
            JSArray nodes=new JSArray(jsContext);
            if(list!=null && list.size()>0) {
                for (NodeInfo node:list){
                    // Array order follows the list returned by selectNodes.
                    nodes.push(ScriptBridge.nodeToJs(scriptBridge,node));
                }
            }
            return nodes;
        }
        return null;
    }
}
