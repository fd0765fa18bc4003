// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): a processing
// instruction of the XML model (the XML declaration is one too, with the target "xml").
package com.ibm.sse.model.xml.internal.document;

import com.ibm.sse.model.INodeNotifier;

import org.w3c.dom.ProcessingInstruction;

public class ProcessingInstructionImpl extends NodeImpl implements ProcessingInstruction {

    private final String target;
    String data;
    String source;

    ProcessingInstructionImpl(DocumentImpl owner, String target, String data) {
        super(owner);
        this.target = target;
        this.data = data == null ? "" : data;
    }

    public short getNodeType() { return PROCESSING_INSTRUCTION_NODE; }
    public String getNodeName() { return target; }
    public String getTarget() { return target; }
    public String getData() { return data; }
    public String getNodeValue() { return data; }

    public void setData(String data) {
        String old = this.data;
        this.data = data == null ? "" : data;
        source = null;
        notify(INodeNotifier.CHANGE, null, old, this.data, -1);
        sourceChanged();
    }

    public void setNodeValue(String nodeValue) { setData(nodeValue); }

    void text(StringBuilder sb) {
    }

    void write(StringBuilder sb) {
        sb.append(source != null ? source : "<?" + target + (data.isEmpty() ? "" : " " + data) + "?>");
    }

    void take(NodeImpl parsed) {
        ProcessingInstructionImpl p = (ProcessingInstructionImpl) parsed;
        source = p.source;
        if (!data.equals(p.data)) {
            String old = data;
            data = p.data;
            notify(INodeNotifier.CHANGE, null, old, data, -1);
        }
    }
}
