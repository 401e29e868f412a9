package com.cyvavik.umovandroid.expressions;

/**
 * Manipulador de entidades personalizadas usado pelas expressões. Custom entity operands accept
 * one through their setter; their entries are read through CustomEntityEntryManipulator.
 */
public class CustomEntityManipulatorImpl {
}
