package com.att.messages.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The objects a bulk request acts on, as the message store takes them:
 * {"objects": {"objectReference": [{"resourceURL": ...}, ...]}}.
 */
public class ObjectsHolder
{
    @SerializedName("objects")
    private final ObjectReferences objects = new ObjectReferences();

    public void addObject(String resourceUrl)
    {
        objects.objectReference.add(new ResourceLink(resourceUrl));
    }

    private static final class ObjectReferences
    {
        @SerializedName("objectReference")
        private final List<ResourceLink> objectReference = new ArrayList<>();
    }
}
