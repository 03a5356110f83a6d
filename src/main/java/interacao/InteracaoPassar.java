/*
 * Move with no data; executar calls Controle.passar with the remote flag.
 */
package interacao;

import sistema.Controle;

public class InteracaoPassar extends Interacao {
	@Override
	public void executar(Controle controle) {
		controle.passar(this.isRemoto);
	}
}
