package a_vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the nodes the vCard parser reads: one VNode a BEGIN/END block, in input order.
 */
public class VDataBuilder {

    public List<VNode> vNodeList = new ArrayList<VNode>();

    private VNode currentNode;

    public void startRecord(String type) {
        currentNode = new VNode();
        currentNode.VName = type;
        vNodeList.add(currentNode);
    }

    public void endRecord() {
        currentNode = null;
    }

    /** Adds a property to the open record; a property outside any record is dropped. */
    public void addProperty(PropertyNode property) {
        if (currentNode != null) {
            currentNode.propList.add(property);
        }
    }
}
