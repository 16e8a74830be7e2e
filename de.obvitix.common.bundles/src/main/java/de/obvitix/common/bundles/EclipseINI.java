/*
 * Reads the application's .ini launcher file into an ordered map of option keys to value sets,
 * lets callers read and change the language and heap settings, and writes the map back. The
 * constructor finds the file and loads it. The setters change only the map, so persist must be
 * called for a change to reach the file. A line starting with "-" opens a new key until -vmargs is
 * reached, after which every line becomes a value of -vmargs. Values are held in hash sets, so
 * duplicate lines collapse and their order on persist may differ from the file.
 */
package de.obvitix.common.bundles;

import jakarta.inject.Singleton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.e4.core.di.annotations.Creatable;

@Creatable
@Singleton
public class EclipseINI {

	private static final String LANGUAGE_IDENTIFIER = "-nl";
	private static final String LANGUAGE_EXTENSIONS_IDENTIFIER = "-nlExtensions";
	private static final String VMARGS_SECTION_IDENTIFIER = "-vmargs";
	private static final String VMARGS_MIN_HEAP_IDENTIFIER = "-Xms";
	private static final String VMARGS_MAX_HEAP_IDENTIFIER = "-Xmx";
	/**
	 * Both defaults are in megabytes: they are returned when there is no -vmargs key, and they are
	 * parsed as "8192m" or "2048m" when that key lacks the matching option.
	 */
	private static final int VMARGS_MAX_HEAP_DEFAULT = 8192;
	private static final int VMARGS_MIN_HEAP_DEFAULT = 2048;

	private Path iniFile = null;
	/**
	 * Insertion order is kept so that persist writes the keys back in file order.
	 */
	private Map<String, Set<String>> runtimeOptions = new LinkedHashMap<>();

	public EclipseINI() throws IOException {
		findFile();
		load();
	}

	/**
	 * The folder is searched only while no path is set, so a path given through setIniFile is kept
	 * and only made absolute.
	 */
	public void findFile() throws IOException {
		if (iniFile == null) {
			// The listing is closed after the search, and an error listing the folder is thrown.
			try (Stream<Path> files = Files.list(PathUtils.getAppDir())) {
				iniFile = files
						.filter(f -> f.getFileName().toString().toLowerCase().endsWith(".ini")).findAny().orElse(null); // Actually,
																														// there
																														// should
																														// only
																														// be
																														// one
																														// ini
																														// file
																														// for
																														// each
																														// EclipseApplication

			}
			// Only one level of link is followed; if the target is itself a link, it is left as it
			// is.
			if (Files.isSymbolicLink(iniFile)) {
				iniFile = iniFile.resolveSibling(Files.readSymbolicLink(iniFile));
			}
		}
		// A relative link target is resolved against the link's folder above; the path is made
		// absolute before later reads and writes.
		iniFile = iniFile.toAbsolutePath();
	}

	/**
	 * Clearing first makes a reload replace every option. ISO-8859-1 maps each byte to one char,
	 * so persist writes the same bytes back.
	 */
	public void load() throws IOException {
		runtimeOptions.clear();
		try (BufferedReader br = Files.newBufferedReader(iniFile, StandardCharsets.ISO_8859_1)) {
			String line = null;
			// Once set, this flag stays on, so later lines such as "-Xmx4g" are stored as values
			// of -vmargs even though they start with "-".
			boolean vmArgsSection = false;
			String lastKey = null;
			Set<String> values = new HashSet<>(2);
			// Lines before the first key are dropped because lastKey is still null.
			while ((line = br.readLine()) != null) {
				if (line.startsWith("-") && !vmArgsSection) {
					// A key with no value lines, such as --launcher.appendVmargs, is kept as well.
					if (lastKey != null) {
						// If a key appears twice, put replaces its earlier value block, so only
						// the last one survives.
						runtimeOptions.put(lastKey, values);
					}
					if (line.equals(VMARGS_SECTION_IDENTIFIER)) {
						vmArgsSection = true;
					}
					lastKey = line;
					values = new HashSet<>(2);
				} else if (lastKey != null) {
					values.add(line);
				}
			}
			// The last key has no following key line to store it, so it is stored here after the
			// loop.
			if (lastKey != null) {
				runtimeOptions.put(lastKey, values);
			}
		} catch (IOException ex) {
			// A file that cannot be read is reported, so that persist never writes back the empty
			// options.
			throw new IOException(iniFile.toString(), ex);
		}
	}

	public Path getIniFile() {
		return iniFile;
	}

	public void setIniFile(Path iniFile) {
		this.iniFile = iniFile;
	}

	/**
	 * Returns the first value of -nl, or null when the key is missing or has no value lines; with
	 * several values, the hash set decides which one comes first.
	 */
	public Locale getLanguage() {
		Set<String> languageSet = runtimeOptions.get(LANGUAGE_IDENTIFIER);
		if (languageSet != null) {
			try {
				return Locale.forLanguageTag(languageSet.iterator().next());
			} catch (NoSuchElementException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * An existing -nl key is replaced in place and keeps its position. A new key goes into a fresh
	 * map ahead of all others, so it is written first. A null language removes both -nl and
	 * -nlExtensions.
	 */
	public void setLanguage(Locale language) {
		if (language != null) {
			if (runtimeOptions.containsKey(LANGUAGE_IDENTIFIER)) {
				runtimeOptions.put(LANGUAGE_IDENTIFIER, Set.of(language.toLanguageTag()));
			} else {
				Map<String, Set<String>> temp = new LinkedHashMap<>();
				temp.put(LANGUAGE_IDENTIFIER, Set.of(language.toLanguageTag()));
				temp.putAll(runtimeOptions);
				runtimeOptions = temp;
			}
		} else {
			runtimeOptions.remove(LANGUAGE_IDENTIFIER);
			runtimeOptions.remove(LANGUAGE_EXTENSIONS_IDENTIFIER);
		}

	}

	/**
	 * The result is in megabytes. With no -vmargs key it is 8192, and a -vmargs key without -Xmx
	 * also gives 8192 through the default string.
	 */
	public int getMaxHeap() {
		Set<String> vmArgs = runtimeOptions.get(VMARGS_SECTION_IDENTIFIER);
		if (vmArgs != null) {
			String maxHeapString = VMARGS_MAX_HEAP_DEFAULT + "m";
			for (String vmArg : vmArgs) {
				if (vmArg.startsWith(VMARGS_MAX_HEAP_IDENTIFIER)) {
					maxHeapString = vmArg.substring(VMARGS_MAX_HEAP_IDENTIFIER.length());
					break;
				}
			}
			long maxHeap = 0;
			double power = (double) 1 / (1024 * 1024);
			// Digits build the number and a unit letter scales it to megabytes, so "4g" gives 4 *
			// 1024 = 4096 and "512k" gives 0 after truncation; without a unit the number is in
			// bytes, so "4294967296" gives 4096; other characters are ignored.
			for (int i = 0; i < maxHeapString.length(); i++) {
				char c = maxHeapString.charAt(i);
				if (c >= '0' && c <= '9') {
					maxHeap *= 10;
					maxHeap += c - '0';
				} else {
					switch (c) {
					case 'k', 'K' -> power = (double) 1 / 1024;
					case 'm', 'M' -> power = 1;
					case 'g', 'G' -> power = 1024;
					}
				}
			}
			// The cast truncates, so "1536k" gives 1.5 and then 1.
			return (int) (maxHeap * power);
		}
		return VMARGS_MAX_HEAP_DEFAULT;
	}

	/**
	 * The first -Xmx entry found is replaced, and the new one is always written in megabytes, so
	 * 4096 becomes "-Xmx4096m".
	 */
	public void setMaxHeap(int maxHeap) {
		Set<String> vmArgs = runtimeOptions.get(VMARGS_SECTION_IDENTIFIER);
		if (vmArgs != null) {
			String maxHeapString = null;
			for (String vmArg : vmArgs) {
				if (vmArg.startsWith(VMARGS_MAX_HEAP_IDENTIFIER)) {
					maxHeapString = vmArg;
					break;
				}
			}
			if (maxHeapString != null) {
				vmArgs.remove(maxHeapString);
			}
			vmArgs.add(VMARGS_MAX_HEAP_IDENTIFIER + maxHeap + "m");
		} else {
			// The set is copied into a HashSet because Set.of is immutable, and a later setMinHeap
			// must be able to add to it.
			runtimeOptions.put(VMARGS_SECTION_IDENTIFIER,
					new HashSet<>(Set.of(VMARGS_MAX_HEAP_IDENTIFIER + maxHeap + "m")));
		}
	}

	/**
	 * Parses -Xms exactly as getMaxHeap parses -Xmx, with 2048 as the fallback; for example
	 * "-Xms512m" gives 512.
	 */
	public int getMinHeap() {
		Set<String> vmArgs = runtimeOptions.get(VMARGS_SECTION_IDENTIFIER);
		if (vmArgs != null) {
			String minHeapString = VMARGS_MIN_HEAP_DEFAULT + "m";
			for (String vmArg : vmArgs) {
				if (vmArg.startsWith(VMARGS_MIN_HEAP_IDENTIFIER)) {
					minHeapString = vmArg.substring(VMARGS_MIN_HEAP_IDENTIFIER.length());
					break;
				}
			}
			long minHeap = 0;
			double power = (double) 1 / (1024 * 1024);
			for (int i = 0; i < minHeapString.length(); i++) {
				char c = minHeapString.charAt(i);
				if (c >= '0' && c <= '9') {
					minHeap *= 10;
					minHeap += c - '0';
				} else {
					switch (c) {
					case 'k', 'K' -> power = (double) 1 / 1024;
					case 'm', 'M' -> power = 1;
					case 'g', 'G' -> power = 1024;
					}
				}
			}
			return (int) (minHeap * power);
		}
		return VMARGS_MIN_HEAP_DEFAULT;
	}

	/**
	 * Replaces or adds the -Xms entry in megabytes; a missing -vmargs key is created as a mutable
	 * set.
	 */
	public void setMinHeap(int minHeap) {
		Set<String> vmArgs = runtimeOptions.get(VMARGS_SECTION_IDENTIFIER);
		if (vmArgs != null) {
			String minHeapString = null;
			for (String vmArg : vmArgs) {
				if (vmArg.startsWith(VMARGS_MIN_HEAP_IDENTIFIER)) {
					minHeapString = vmArg;
					break;
				}
			}
			if (minHeapString != null) {
				vmArgs.remove(minHeapString);
			}
			vmArgs.add(VMARGS_MIN_HEAP_IDENTIFIER + minHeap + "m");
		} else {
			runtimeOptions.put(VMARGS_SECTION_IDENTIFIER,
					new HashSet<>(Set.of(VMARGS_MIN_HEAP_IDENTIFIER + minHeap + "m")));
		}
	}

	/**
	 * Each key is written on its own line, followed by its values one per line, using the platform
	 * line separator; a key with no values is written alone. The file is overwritten, and if the
	 * write fails, the message carries the full text that was meant to be written.
	 */
	public void persist() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Set<String>> roe : runtimeOptions.entrySet()) {
			sb.append(roe.getKey()).append(System.lineSeparator());
			for (String value : roe.getValue()) {
				sb.append(value).append(System.lineSeparator());
			}
		}
		try (BufferedWriter bw = Files.newBufferedWriter(iniFile, StandardCharsets.ISO_8859_1)) {
			bw.write(sb.toString());
		} catch (IOException ex) {
			throw new IOException(sb.toString(), ex);
		}
	}

}
