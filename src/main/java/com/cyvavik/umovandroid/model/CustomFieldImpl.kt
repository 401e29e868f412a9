/*
 * Copies the properties of another CustomField at construction and then takes over Java
 * serialization itself. writeObject writes eleven properties in a fixed order, and readObject
 * reads them back in that same order. The two Vectors go through writeObject and readObject, the
 * strings through writeUTF, and the numbers and flags through their primitive writers. A change to
 * one method, or to the order alone, leaves existing serialized data unreadable, and
 * serialVersionUID stays 1, so the mismatch is not detected.
 */
package com.cyvavik.umovandroid.model

import com.cyvavik.umovandroid.lib.vo.CustomField
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.Vector

class CustomFieldImpl(
    customField: CustomField
):
    CustomField
    (),
    Serializable{

    // Runs as the constructor body and assigns the source's eleven properties one by one; any
    // property added to CustomField is carried over only if it is also added here and to both
    // stream methods.
    init {
        this.identifiers = customField.identifiers
        this.values = customField.values
        this.description = customField.description
        this.isAllowedToView = customField.isAllowedToView
        this.type = customField.type
        this.value = customField.value
        this.centralId = customField.centralId
        this.customEntityId = customField.customEntityId
        this.displayOrder = customField.displayOrder
        this.isActive = customField.isActive
        this.customEntityDataSourceId = customField.customEntityDataSourceId
    }

    @Throws(ClassNotFoundException::class, IOException::class)
    private fun readObject(aInputStream: ObjectInputStream) {
        this.identifiers = aInputStream.readObject() as Vector<*>
        this.values = aInputStream.readObject() as Vector<*>
        // readUTF/writeUTF cannot carry null, so writeObject writes a null description, type or
        // value as an empty string.
        this.description = aInputStream.readUTF()
        this.isAllowedToView = aInputStream.readBoolean()
        this.type = aInputStream.readUTF()
        this.value = aInputStream.readUTF()
        this.centralId = aInputStream.readLong()
        this.customEntityId = aInputStream.readLong()
        this.displayOrder = aInputStream.readInt()
        this.isActive = aInputStream.readBoolean()
        this.customEntityDataSourceId = aInputStream.readLong()
    }

    @Throws(IOException::class)
    private fun writeObject(aOutputStream: ObjectOutputStream) {
        aOutputStream.writeObject(this.identifiers)
        aOutputStream.writeObject(this.values)
        aOutputStream.writeUTF(this.description ?: "")
        aOutputStream.writeBoolean(this.isAllowedToView)
        aOutputStream.writeUTF(this.type ?: "")
        aOutputStream.writeUTF(this.value ?: "")
        aOutputStream.writeLong(this.centralId)
        aOutputStream.writeLong(this.customEntityId)
        aOutputStream.writeInt(this.displayOrder)
        aOutputStream.writeBoolean(this.isActive)
        aOutputStream.writeLong(this.customEntityDataSourceId)
    }


    companion object {
        private const val serialVersionUID = 1L
    }
}
