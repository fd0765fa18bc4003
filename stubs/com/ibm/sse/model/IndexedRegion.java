// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): a node's place in the source text
// (offsets of the editor's document; end exclusive; -1 while a new node has not been written out yet).
package com.ibm.sse.model;

public interface IndexedRegion {

    boolean contains(int testPosition);

    int getStartOffset();

    int getEndOffset();
}
