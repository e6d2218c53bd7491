/*
 * Jackson deserializer for a component parameter, giving a ParameterDeclaration.
 */
package com.valdador.pwfl.workflow.component.declaration;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * Reads {"type": "variable", "value": "variable id"} or {"type": "constant", "value": value}.
 */
public class ParameterDeserializer extends JsonDeserializer<ParameterDeclaration> {

	@Override
	public ParameterDeclaration deserialize(JsonParser parser, DeserializationContext context) throws IOException {
		JsonNode node = parser.getCodec().readTree(parser);
		// Read as a plain Object, so a constant keeps its JSON shape: string, number, list or map.
		Object value = parser.getCodec().treeToValue(node.get("value"), Object.class);
		// Any type other than "variable", a missing type included, yields a constant; path avoids
		// a null node.
		return new ParameterDeclaration("variable".equals(node.path("type").asText()), value);
	}
}
