/*
 * Describes a map entry by passing its name, key and value descriptors to SerialDescriptorBase.
 */
package app.purchase

import kotlinx.serialization.descriptors.SerialDescriptor

class MapEntrySerialDescriptor(elementName: String, keyDescriptor: SerialDescriptor, valueDescriptor: SerialDescriptor) :
  SerialDescriptorBase(elementName, keyDescriptor, valueDescriptor)
