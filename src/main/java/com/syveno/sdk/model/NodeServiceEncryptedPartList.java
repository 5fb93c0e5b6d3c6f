/*
 * A named ArrayList of NodeServiceEncryptedPartItem that adds no members of its own.
 */
package com.syveno.sdk.model;

import java.util.ArrayList;

public class NodeServiceEncryptedPartList extends ArrayList<NodeServiceEncryptedPartItem> {

}
