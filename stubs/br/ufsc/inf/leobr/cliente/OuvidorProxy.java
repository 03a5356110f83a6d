package br.ufsc.inf.leobr.cliente;

/**
 * Stand-in for the network library's listener, written from its callers. Proxy calls these on
 * its own reading thread, one at a time, in the order the server sent them.
 */
public interface OuvidorProxy {

	void tratarConexaoPerdida();

	void tratarPartidaNaoIniciada(String mensagem);

	void iniciarNovaPartida(Integer posicao);

	void receberJogada(Jogada jogada);

	void finalizarPartidaComErro(String mensagem);

	void receberMensagem(String mensagem);
}
