/*
 * Stand-in for cn.jpush.android.api.TagAliasCallback of the JPush client SDK (not served): the
 * result of JPushInterface.setTags / setAlias.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /**
     * code 0 means accepted.
     */
    void gotResult(int code, String alias, Set<String> tags);
}
