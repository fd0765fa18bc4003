// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): a model over an editor's
// document whose node tree and text stay in step.
package com.ibm.sse.model;

public interface IStructuredModel {

    IFactoryRegistry getFactoryRegistry();

    /** the deepest node whose region contains the offset */
    IndexedRegion getIndexedRegion(int offset);

    /** changes made through the nodes until the matching endRecording reach the text as one edit */
    void beginRecording(Object requester);

    void endRecording(Object requester);
}
