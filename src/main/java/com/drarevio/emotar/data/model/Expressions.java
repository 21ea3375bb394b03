package com.drarevio.emotar.data.model;

import java.util.Locale;

/**
 * Expression types of the body models and the categories they fall into.
 */
public final class Expressions {
  /**
   * Named in lower case in the model files, e.g. "laugh".
   */
  public enum Type {
    SMILE(Category.HAPPINESS),
    LAUGH(Category.HAPPINESS),
    CRY(Category.GRIEF),
    SAD(Category.GRIEF),
    ANGRY(Category.ANGER),
    RAGE(Category.ANGER);

    private final Category mCategory;

    Type(Category category) {
      mCategory = category;
    }

    /**
     * Case-insensitive, surrounding spaces ignored; a null or unknown name throws
     * IllegalArgumentException.
     */
    public static Type getType(String name) {
      if (name == null) {
        throw new IllegalArgumentException("null expression name");
      }
      return valueOf(name.trim().toUpperCase(Locale.US));
    }
  }

  /**
   * The value is what Body stores; 0 (also an unset value) is UNKNOWN.
   */
  public enum Category {
    UNKNOWN(0),
    HAPPINESS(1),
    GRIEF(2),
    ANGER(3);

    private final int mValue;

    Category(int value) {
      mValue = value;
    }

    public int getValue() {
      return mValue;
    }

    /**
     * Any value without a category gives UNKNOWN.
     */
    public static Category get(int value) {
      for (Category category : values()) {
        if (category.mValue == value) {
          return category;
        }
      }
      return UNKNOWN;
    }

    public static Category getCategory(Type type) {
      return type == null ? UNKNOWN : type.mCategory;
    }
  }

  private Expressions() {
  }
}
