// Small replacement of the Jstacs class FileManager, written from this project's calls.
package de.jstacs.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileManager {

	public static StringBuffer readFile(String fileName) throws IOException {
		return new StringBuffer(Files.readString(Paths.get(fileName)));
	}

	public static void writeFile(String fileName, CharSequence content) throws IOException {
		Files.writeString(Paths.get(fileName), content);
	}
}
