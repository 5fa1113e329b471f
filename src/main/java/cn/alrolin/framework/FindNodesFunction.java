package cn.alrolin.framework;

import cn.alrolin.framework.base.NodeInfo;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.a0_2;
import com.quickjs.JSContext;

import java.util.List;

public final class FindNodesFunction implements a0_2 {

    public final ScriptBridge scriptBridge;

    public final AETask aeTask;

    public final JSContext jsContext;

    public FindNodesFunction(AETask aeTask, ScriptBridge scriptBridge, JSContext jsContext) {
        this.scriptBridge=scriptBridge;
        this.aeTask=aeTask;
        this.jsContext=jsContext;
    }

    @Override
    public Object a_6(JSObject receiver, JSArray arguments) {
        if (aeTask!=null && aeTask.isRunning()) {
            List<NodeInfo> list=ScriptBridge.selectNodes(scriptBridge,aeTask, arguments);
            JSArray nodes=new JSArray(jsContext);
            if(list!=null && list.size()>0) {
                for (NodeInfo node:list){
                    nodes.a0(ScriptBridge.nodeToJs(scriptBridge,node));
                }
            }
            return nodes;
        }
        return null;
    }
}
