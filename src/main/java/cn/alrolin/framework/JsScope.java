/*
 * Contract for attaching JavaScript objects to a scope and then closing it.
 */
package cn.alrolin.framework;

import com.quickjs.JSObject;

public interface JsScope {
    JsScope attach(JSObject object);

    void close();
}
