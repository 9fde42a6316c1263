/*
 * A checked exception that carries only a message string.
 */
package calvizo.core.exception;

/**
 * ライブラリ内部の処理失敗(暗号化・通信等)を表す検査例外
 */
public class R2SystemException extends Exception {

	private static final long serialVersionUID = 1L;

	public R2SystemException(final String message) {
		super(message);
	}
}
