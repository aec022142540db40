// Stand-in for Tencent's QQ Connect SDK (com.tencent.tauth): an error answer.
package com.tencent.tauth;

public class UiError {
}
