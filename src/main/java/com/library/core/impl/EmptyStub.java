package com.library.core.impl;

import com.library.core.Component;

/**
 * Use for empty impl
 */
public class EmptyStub implements Component {
}
