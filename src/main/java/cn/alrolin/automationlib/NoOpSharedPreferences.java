/*
 * Implements SharedPreferences without storing anything. Every getter returns the default passed
 * in, contains is always false, getAll returns a new empty map, and listeners are ignored. edit
 * returns a NoOpEditor, whose put, remove and clear calls drop their arguments and return the same
 * editor, and whose commit reports success.
 */
package cn.alrolin.automationlib;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**空的运行时数据对象，所有访问的值均返回默认值*/
public final class NoOpSharedPreferences implements SharedPreferences {
	/**
	 * Each mutator returns this, so chained calls such as edit().putInt(k, 1).apply() still work
	 * while nothing is written.
	 */
	public static final class NoOpEditor implements SharedPreferences.Editor{

		@Override
		public final Editor clear() {
			return this;
		}

		@Override
		public final boolean commit() {
			// Returns true so that callers who check the commit result treat the write as done.
			return true;
		}

		@Override
		public final void apply() {}

		@Override
		public final Editor putBoolean(final String key, final boolean value) {
			return this;
		}

		@Override
		public final Editor putFloat(final String key, final float value) {
			return this;
		}

		@Override
		public final Editor putInt(final String key, final int value) {
			return this;
		}

		@Override
		public final Editor putLong(final String key, final long value) {
			return this;
		}

		@Override
		public final Editor putString(final String key, @Nullable final String value) {
			return this;
		}

		@Override
		public final Editor putStringSet(final String key, @Nullable final Set<String> values) {
			return this;
		}

		@Override
		public final Editor remove(final String key) {
			return this;
		}
	}

	@Override
	public final Map<String, ?> getAll() {
		// A new map is returned on each call, so a caller who changes it affects no later result.
		return new HashMap<>();
	}

	@Nullable
	@Override
	public final String getString(final String key, @Nullable final String defValue) {
		return defValue;
	}

	@Nullable
	@Override
	public final Set<String> getStringSet(final String key, @Nullable final Set<String> defValues) {
		return defValues;
	}

	@Override
	public final int getInt(final String key, final int defValue) {
		return defValue;
	}

	@Override
	public final long getLong(final String key, final long defValue) {
		return defValue;
	}

	@Override
	public final float getFloat(final String key, final float defValue) {
		return defValue;
	}

	@Override
	public final boolean getBoolean(final String key, final boolean defValue) {
		return defValue;
	}

	@Override
	public final boolean contains(final String key) {
		return false;
	}

	@Override
	public final Editor edit() {
		// A new editor is returned on each call; since it has no state, any instance behaves the
		// same.
		return new NoOpEditor();
	}

	@Override
	public final void registerOnSharedPreferenceChangeListener(
			SharedPreferences.OnSharedPreferenceChangeListener listener) {
	}

	@Override
	public final void unregisterOnSharedPreferenceChangeListener(
			SharedPreferences.OnSharedPreferenceChangeListener listener) {
	}
}
