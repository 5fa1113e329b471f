/*
 * One-method callback that delivers a single String to its implementer.
 */
package cn.alrolin.ltlibrary;

public interface StringCallback {
    void onMessage(String input);
}
