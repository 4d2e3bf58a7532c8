package SelleRia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Random;
import java.util.stream.Stream;

/**
 * Input files in the layouts the programs read, and small file helpers for the tests.
 */
final class TestFiles {

	/**
	 * Each entry carries these eight rows, each with len values.
	 */
	static final String[] LABELS = { "2nd-HelT", "2nd-ProT", "2nd-Roll", "2nd-MGW", "1st-HelT", "1st-ProT", "1st-Roll", "1st-MGW" };

	/**
	 * A merged shape file: n random M-words of length len; a word starting with A has a high score
	 * and high shape values, so that signal, sequence and shape go together.
	 */
	static String merged(String id, int n, int len, long seed) {
		return merged(id, n, len, seed, 'A');
	}

	/**
	 * As above, but the words starting with the given letter are the high ones.
	 */
	static String merged(String id, int n, int len, long seed, char first) {
		// A fixed seed makes the same arguments give the same file.
		Random r = new Random(seed);
		StringBuilder sb = new StringBuilder("#" + id + "\n");
		for (int i = 0; i < n; i++) {
			StringBuilder word = new StringBuilder();
			for (int p = 0; p < len; p++) {
				// Draw order, letters first, then the score, then the shape values, fixes a file's
				// content for its seed; reordering changes every file the tests rely on.
				word.append("ACGT".charAt(r.nextInt(4)));
			}
			boolean high = word.charAt(0) == first;
			// Entry line: ">word score index", with score 5 + [0, 1) for high words and [0, 1)
			// otherwise, and index counting from 1.
			sb.append('>').append(word).append(' ').append((high ? 5 : 0) + r.nextDouble()).append(' ').append(i + 1).append('\n');
			for (String label : LABELS) {
				sb.append(label);
				for (int p = 0; p < len; p++) {
					sb.append(' ').append((high ? 2 : 0) + r.nextGaussian());
				}
				sb.append('\n');
			}
			// A blank line ends an entry.
			sb.append('\n');
		}
		return sb.toString();
	}

	static Path write(Path file, String content) throws IOException {
		Files.createDirectories(file.getParent());
		return Files.writeString(file, content);
	}

	static void delete(Path dir) throws IOException {
		if (Files.exists(dir)) {
			try (Stream<Path> s = Files.walk(dir)) {
				// Reverse order deletes children before their folders; failed deletions are
				// ignored.
				s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	interface Job {
		void run() throws Exception;
	}

	/**
	 * What the job prints to standard output.
	 */
	static String output(Job job) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			job.run();
		} finally {
			// Standard output is restored even if the job throws.
			System.setOut(old);
		}
		return out.toString();
	}
}
