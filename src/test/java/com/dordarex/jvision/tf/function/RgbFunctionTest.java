/*
 * Writes an RGB function through Java serialization, reads it back, and checks that its unit and
 * the parts of its description string survive.
 */
package com.dordarex.jvision.tf.function;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class RgbFunctionTest {

	@Test
	void aSerializedFunctionKeepsItsUnitAndDescription() throws Exception {
		// The description string has three parts separated by '#'; after reading, the second part
		// must come back as the description and the third as the instance UID.
		RgbFunction function = new RgbFunction(100, 50, "HU", "LUNG#Lung window#1.2.3");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(function);
		}
		RgbFunction read;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			read = (RgbFunction) in.readObject();
		}
		assertEquals("HU", read.getUnit());
		assertEquals("Lung window", read.getDescription());
		assertEquals("1.2.3", read.getInstanceUID());
	}
}
