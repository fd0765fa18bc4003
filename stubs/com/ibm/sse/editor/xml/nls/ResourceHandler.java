// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): the texts of its XML
// editor, by key (the key itself when there is none).
package com.ibm.sse.editor.xml.nls;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

public class ResourceHandler {

    private static final ResourceBundle BUNDLE = new ListResourceBundle() {
        protected Object[][] getContents() {
            return new Object[][] {
                { "JFaceNodeAdapter.0", "Update Outline" },
                { "ContentAssistProposal.label", "Content &Assist" },
                { "ContentAssistProposal.tooltip", "Content Assist" },
                { "ContentAssistProposal.description", "Content Assist" },
                { "_UI_MENU_REMOVE", "&Remove" },
                { "Source", "Source" },
            };
        }
    };

    public static ResourceBundle getResourceBundle() {
        return BUNDLE;
    }

    public static String getString(String key) {
        return BUNDLE.containsKey(key) ? BUNDLE.getString(key) : key;
    }
}
