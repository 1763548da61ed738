/*
 * Describes a HashMap for kotlinx.serialization from its key and value descriptors.
 */
package app.purchase

import kotlinx.serialization.descriptors.SerialDescriptor

public class HashMapSerialDescriptor(keyDescriptor: SerialDescriptor, valueDescriptor: SerialDescriptor) : MapLikeDescriptor("kotlin.collections.HashMap", keyDescriptor, valueDescriptor)
