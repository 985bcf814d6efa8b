// Stand-in for NeoForge's ModConfigSpec: boolean values kept in a small TOML file (sections, comments).
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class ModConfigSpec {
	private final List<ConfigValue<?>> values;
	private Path file;

	private ModConfigSpec(List<ConfigValue<?>> values) {
		this.values = values;
	}

	/** Sets every value to its default, then to what the file holds, and writes the file back. */
	public void load(Path file) {
		this.file = file;
		values.forEach(v -> v.reset());
		try {
			if (Files.exists(file)) {
				String section = "";
				for (String line : Files.readAllLines(file)) {
					line = line.strip();
					if (line.startsWith("[")) section = line.substring(1, line.length() - 1) + ".";
					else if (!line.startsWith("#") && line.contains("=")) {
						String key = section + line.substring(0, line.indexOf('=')).strip();
						String raw = line.substring(line.indexOf('=') + 1).strip();
						for (ConfigValue<?> v : values) if (v.path.equals(key)) v.read(raw);
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		save();
	}

	public void save() {
		if (file == null) return;
		StringBuilder out = new StringBuilder();
		String section = "";
		for (ConfigValue<?> v : values) {
			int dot = v.path.lastIndexOf('.');
			String sec = dot < 0 ? "" : v.path.substring(0, dot);
			if (!sec.equals(section)) out.append("\n[").append(section = sec).append("]\n");
			for (String c : v.comment) out.append("# ").append(c).append('\n');
			out.append(v.path.substring(dot + 1)).append(" = ").append(v.value).append('\n');
		}
		try {
			Files.createDirectories(file.getParent());
			Files.writeString(file, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * There is no push or pop here, so sections come only from the dots in a path, and define
	 * accepts only booleans, unlike NeoForge's builder, which also defines numbers, enums, lists
	 * and more.
	 */
	public static class Builder {
		private final List<ConfigValue<?>> values = new ArrayList<>();
		private String[] comment = {};

		public Builder comment(String... lines) {
			comment = lines;
			return this;
		}

		public BooleanValue define(String path, boolean def) {
			BooleanValue v = new BooleanValue(path, def, comment);
			comment = new String[] {};
			values.add(v);
			return v;
		}

		public ModConfigSpec build() {
			return new ModConfigSpec(values);
		}
	}

	public abstract static class ConfigValue<T> implements Supplier<T> {
		final String path;
		final String[] comment;
		private final T def;
		T value;

		ConfigValue(String path, T def, String[] comment) {
			this.path = path;
			this.def = value = def;
			this.comment = comment;
		}

		@Override
		public T get() {
			return value;
		}

		public void set(T value) {
			this.value = value;
		}

		void reset() {
			value = def;
		}

		abstract void read(String raw);
	}

	public static class BooleanValue extends ConfigValue<Boolean> {
		BooleanValue(String path, boolean def, String[] comment) {
			super(path, def, comment);
		}

		@Override
		void read(String raw) {
			if (raw.equals("true") || raw.equals("false")) value = Boolean.parseBoolean(raw);
		}
	}
}
