/*
 * Replaces the IM kit's default conversation list adapter with one that reorders the list on every
 * data refresh. Before the list is redrawn, the first conversation whose sender or target id is
 * "system000004" is moved to the top.
 */
package com.renvitec.doctor.views.wemay;

import android.content.Context;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;

/**
 * 会话列表
 */
public class ConversationListFragmentV2 extends ConversationListFragment {

    @Override
    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationListAdapterV2(context);
    }


    public class ConversationListAdapterV2 extends ConversationListAdapter {

        public ConversationListAdapterV2(Context context) {
            super(context);
        }

        @Override
        public void notifyDataSetChanged() {
            UIConversation targetConverstion = null; // 需要置顶的会话

            int remoteIndex = -1; // 需要移除的会话序号
            // Index 0 is skipped, so a match already on top stays there, and only the first match
            // below it moves; for example, [A, B, S, C] becomes [S, A, B, C].
            for (int i = 0, len = getCount(); i < len; i++) {
                UIConversation uiConversation = (UIConversation) getItem(i);
                if (i != 0) {
                    // 设置置顶系统消息到第一位
                    if ("system000004".equals(uiConversation.getConversationSenderId())
                            || "system000004".equals(uiConversation.getConversationTargetId())) {
                        remoteIndex = i;
                        targetConverstion = uiConversation;
                        break;
                    }
                }
            }

            if(remoteIndex>-1){
                remove(remoteIndex);
            }
            if (targetConverstion != null) {
                add(targetConverstion, 0);
            }

            super.notifyDataSetChanged();
        }
    }
}
