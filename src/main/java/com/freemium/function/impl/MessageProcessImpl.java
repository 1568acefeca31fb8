package com.freemium.function.impl;

public class MessageProcessImpl {
}
